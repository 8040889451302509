/*
 * Renders an image grid for LoadMoreAdapter with one extra cell in front. Position 0 is a camera
 * button that asks the listener for a new image, and each later position shows a thumbnail of the
 * object one place earlier in the list. getCount adds the extra cell, and getItemViewType marks it
 * as type 0 so that onCreateViewHolder builds the matching holder. The image holder keeps the
 * image it bound, so its click can report which one was tapped.
 */
package com.garsator.jobify.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.garsator.android.utils.L;
import com.garsator.android.widget.SquareImageView;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.response.ResponseImageWithDetails;

import java.util.ArrayList;

public class ImagesAdapter implements LoadMoreAdapter.SemiAdapter<ResponseImageWithDetails> {

    private Listener mListener;

    public ImagesAdapter(Listener listener) {
        this.mListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is returned by getItemViewType for position 0 only, so the camera cell is created
        // only for that slot.
        if (viewType == 0) {
            //add image button
            SquareImageView addImageView = new SquareImageView(parent.getContext());
            addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.onNewImage();
                }
            });
            return new AddImageHolder(addImageView);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_image, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder is found through the view tag set in the ImageHolder constructor,
                    // and the tapped view itself is handed to the listener along with the image.
                    mListener.onImageClick(((ImageHolder) v.getTag()).mImage, v);
                }
            });
            return new ImageHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, ArrayList<ResponseImageWithDetails> objects) {
        L.v("images", holder.getClass().toString());
        // Images are offset by one for the camera cell, e.g. position 3 binds objects.get(2).
        if (!(holder instanceof AddImageHolder)) {
            ((ImageHolder) holder).bind(objects.get(position - 1));
        }

    }

    @Override
    public int getCount(int objectsCount) {
        // e.g. 4 images give 5 cells, and an empty list still shows the camera cell.
        return objectsCount + 1;
    }

    @Override
    public int getItemViewType(int realPosition, ArrayList<ResponseImageWithDetails> mObjects) {
        return realPosition == 0 ? 0 : 1;
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {

        ImageView mImageView;
        ResponseImageWithDetails mImage;

        public ImageHolder(View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.image);
            itemView.setTag(this);
        }

        public void bind(ResponseImageWithDetails image) {
            this.mImage = image;
            Glide
                    .with(itemView.getContext())
                    .load(Jobify.getThumbnail(image.getImage()))
                    .into(mImageView);
        }
    }


    public static class AddImageHolder extends RecyclerView.ViewHolder {

        public AddImageHolder(SquareImageView itemView) {
            super(itemView);
            itemView.setTag(this);
            // Camera icon tinted black and centred without scaling inside the square cell.
            itemView.setImageResource(R.drawable.ic_camera);
            itemView.setColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.black));
            itemView.setScaleType(ImageView.ScaleType.CENTER);
        }
    }

    public interface Listener {
        void onImageClick(ResponseImageWithDetails image, View itemView);

        void onNewImage();
    }


}
