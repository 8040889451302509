/*
 * Shows a list of talent profiles in a RecyclerView, optionally led by a "feature me" card. The
 * constructor and setList copy the given list and, when featuring is allowed, insert an empty
 * placeholder profile at index 0. getItemViewType maps that position to the card type, so every
 * talent sits one row lower. onCreateViewHolder picks the layout by type, and onBindViewHolder
 * fills talent rows from the profile and its category. Taps go to the listener: card taps to
 * onFeatureMeClicked and talent taps to onProfilePressed, while the card holder keeps spinning its
 * outer ring.
 */
package com.garsator.jobify.adapter;

import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garsator.android.widget.SquareImageView;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;

import java.util.ArrayList;
import java.util.List;

public class TalentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType; onCreateViewHolder treats any value other than
     * VIEW_TYPE_TALENT as the card.
     */
    public static final int VIEW_TYPE_FEATURE_ME = 0;
    public static final int VIEW_TYPE_TALENT = 1;
    /**
     * Read by getItemViewType, so it must match whether profiles holds the placeholder at index 0,
     * which is why setList and the constructor set both together.
     */
    private boolean canBeFeatured;
    public interface TalentsAdapterListener {
        void onFeatureMeClicked();
        void onProfilePressed(ResponseJobWithCategoryIdProfile profile, int position);
    }
    private TalentsAdapterListener mListener;
    private List<ResponseJobWithCategoryIdProfile> profiles;
    /**
     * Replaces the data and redraws every row. The list is copied, so later changes to the
     * caller's list are not seen; with canBeFeatured true, three talents give four rows, with the
     * card at 0 and the talents at 1 to 3.
     */
    public void setList(List<ResponseJobWithCategoryIdProfile> list, boolean canBeFeatured) {
        this.canBeFeatured = canBeFeatured;
        profiles = new ArrayList<>(list);
        if (canBeFeatured) {
            profiles.add(0, new ResponseJobWithCategoryIdProfile());
        }
        notifyDataSetChanged();
    }
    public TalentsAdapter(List<ResponseJobWithCategoryIdProfile> list, boolean canBeFeatured, TalentsAdapterListener mListener) {
        this.profiles = new ArrayList<>(list);
        if (canBeFeatured) {
            this.profiles.add(0, new ResponseJobWithCategoryIdProfile());
        }
        this.mListener = mListener;
        this.canBeFeatured = canBeFeatured;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The parameter i is the view type returned by getItemViewType.
        if (i == VIEW_TYPE_TALENT) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_talent_new, viewGroup, false);
            return new CategoryViewHolder(view);
        }
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_featureme_home, viewGroup, false);
        return new FeatureMeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {
        if(mHolder instanceof CategoryViewHolder) {
            // A row whose profile is null returns without binding, so it keeps whatever views and
            // click listener it last had.
            if(profiles.get(position).getProfile()==null) {
                Log.v("HAJAR", "profiles.get(position) = " + profiles.get(position));
                return;
            }

            final CategoryViewHolder holder = (CategoryViewHolder) mHolder;
            Log.v("HAJAR", "profiles.get(position) = " + profiles.toString());
            // Both branches are needed because holders are reused: the badge is shown for paid
            // entries and hidden, taking no space, otherwise.
            if (profiles.get(position).isPaid())
                holder.feature.setVisibility(View.VISIBLE);
            else
                holder.feature.setVisibility(View.GONE);

            String firstName = profiles.get(position).getProfile().getFirstName();

            // Upper-cases only the first letter, so "anna" shows as "Anna"; the guard skips null
            // and empty names, where substring(0, 1) would throw.
            if(firstName!=null && !firstName.isEmpty())
                firstName=  firstName.substring(0, 1).toUpperCase() + firstName.substring(1, firstName.length());

            holder.text.setText(firstName);
            holder.hobby.setText(profiles.get(position).getCategory().getLabel());
            // Loads the circle-cropped image from the URL given by Jobify.getThumbnail; the
            // thumbnail request loads that same URL with the same crop.
            Glide.with(holder.itemView.getContext())
                    .load(Jobify.getThumbnail(profiles.get(position).getProfile().getProfilePicture()))
                    .apply(RequestOptions.circleCropTransform())
                    .thumbnail(Glide.with(holder.itemView.getContext()).load(Jobify.getThumbnail(profiles.get(position).getProfile().getProfilePicture())).apply(RequestOptions.circleCropTransform()))
                    .into(holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time, so it follows moves made since binding.
                    // The position counts the card, so the first talent reports 1 when the card is
                    // shown. A row being removed has no position and takes no tap.
                    if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    mListener.onProfilePressed(profiles.get(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            });
        }else{
            FeatureMeViewHolder featureMeViewHolder=(FeatureMeViewHolder)mHolder;
            // The card only forwards taps and carries no profile data.
            featureMeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onFeatureMeClicked();
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (canBeFeatured && position == 0) return VIEW_TYPE_FEATURE_ME;
        return VIEW_TYPE_TALENT;
    }

    @Override
    public int getItemCount() {
        return profiles.size();
    }

    public static class FeatureMeViewHolder extends RecyclerView.ViewHolder {
        View view;
        ImageView imageIn, image;

        /**
         * Runs once per holder: the inner circle gets the cropped background, the outer ring is
         * set directly and then loaded through Glide with a circle crop, and the endless rotation
         * starts.
         */
        public FeatureMeViewHolder(View view) {
            super(view);
            this.view = view;
            image = view.findViewById(R.id.imageout);
            imageIn = view.findViewById(R.id.imagein);

            Glide.with(imageIn.getContext()).load(R.drawable.blue_bg).apply(RequestOptions.circleCropTransform()).into(imageIn);
            image.setImageResource(R.drawable.circle_home_colored);
            Glide.with(image.getContext()).load(R.drawable.circle_home_colored).apply(RequestOptions.circleCropTransform()).into(image);

            // keeps the outer ring rotating by re-running the animation on each end
            animate(new Runnable() {
                @Override
                public void run() {
                    animate(this);
                }
            });
        }

        /**
         * Rotates the ring 360 degrees over 4000 ms at constant speed, then runs the given action;
         * below API 16, where withEndAction is not available, nothing is animated.
         */
        private void animate(Runnable runnable) {
            if (Build.VERSION.SDK_INT >= 16)
                image.animate().rotationBy(360).withEndAction(runnable)
                        .setDuration(4000)
                        .setInterpolator(new LinearInterpolator()).start();
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        SquareImageView image;
        TextView text;
        TextView hobby;
        ImageView feature;

        /**
         * Looks up the avatar, name, category label and paid badge views once, for reuse on each
         * bind.
         */
        public CategoryViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            text = view.findViewById(R.id.text);
            hobby = view.findViewById(R.id.hobby);
            feature = view.findViewById(R.id.feature);
        }
    }

}
