/*
 * Supplies a LoadMoreAdapter with rating rows, all of one view type. Each row shows the reviewer's
 * full name and data taken from the item's first rating: the review text, how long ago it was
 * given, and the score. The Context passed to the constructor is kept in a static field, because
 * the static holder reads it at bind time for the date difference text.
 */
package com.garsator.jobify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.response.ResponseRatingsUser;

import java.util.ArrayList;
import java.util.Date;

public class RatingsAdapter implements LoadMoreAdapter.SemiAdapter<ResponseRatingsUser> {

    private Listener mListener;
    /**
     * Static so the static ImageHolder can reach it; each new RatingsAdapter replaces it for every
     * holder.
     */
    private static Context context;
    public RatingsAdapter(Listener listener, Context context) {
        this.mListener = listener;
        RatingsAdapter.context=context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.view_rating, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, ArrayList<ResponseRatingsUser> mItems) {
        ((ImageHolder) holder).bind(mItems.get(position));
    }

    @Override
    public int getCount(int loadedCount) {
        return loadedCount;
    }

    public static class ImageHolder extends RecyclerView.ViewHolder {
        private TextView mTextName;
        private TextView mText;
        private TextView mTime;
        private RatingBar mRating;

        ResponseRatingsUser mItem;

        public ImageHolder(View itemView) {
            super(itemView);
            mTextName = itemView.findViewById(R.id.textname);
            mText = itemView.findViewById(R.id.text);
            mRating = itemView.findViewById(R.id.rating);
            mTime = itemView.findViewById(R.id.time);

            // Tags the row view with its holder, so code that has only the view can reach the
            // holder and its bound item.
            itemView.setTag(this);
        }

        /**
         * Only the first entry of getRatings is read, so the list must not be empty. The score is
         * halved for the bar: a stored 7 shows as 3.5 stars.
         */
        public void bind(ResponseRatingsUser item) {
            mItem = item;
            mTextName.setText(item.getProfile().getFullName());
            mText.setText(item.getRatings().get(0).getReview());
            // The rating's date is treated as epoch milliseconds, as the Date(long) constructor
            // expects.
            Date date=new Date(item.getRatings().get(0).getDate());
            mTime.setText(Utils.compileDateDifference(date,context));
            // The bar shows half of the stored rating value
            mRating.setRating((float)(item.getRatings().get(0).getRating() / 2.0));
        }
    }

    /**
     * A single row type, so every row uses view_rating.
     */
    @Override
    public int getItemViewType(int position, ArrayList<ResponseRatingsUser> mObjects) {
        return 0;
    }

    public interface Listener {

    }
}
