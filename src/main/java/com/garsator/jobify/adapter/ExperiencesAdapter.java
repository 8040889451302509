/*
 * Shows experience cards with an image, a title, a description, an average price and a star
 * rating, and reports the tapped experience's id and position to a listener. The list is held by
 * reference and can be swapped wholesale with setList, which redraws every row. Unlike the
 * category and conversation adapters, this one attaches the click listener on every bind instead
 * of once per holder.
 */
package com.garsator.jobify.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.garsator.jobify.response.ResponseCategoryExtendedInfo;

import java.util.List;

public class ExperiencesAdapter extends RecyclerView.Adapter<ExperiencesAdapter.CategoryViewHolder> {


    private List<ResponseCategoryExtendedInfo> experiences;
    private ExperiencesAdapterListener mListener;

    public ExperiencesAdapter(List<ResponseCategoryExtendedInfo> experiences, ExperiencesAdapterListener listener) {
        this.experiences = experiences;
        // The list's size is read here, so the constructor needs a non-null list.
        Log.v("EXPERIENCES", "experiences SIZE = " + experiences.size());
        this.mListener = listener;
    }

    public void setList(List<ResponseCategoryExtendedInfo> experiences) {
        this.experiences = experiences;
        // No per-item changes are computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_experiences, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder holder, final int position) {

        holder.line1.setText(experiences.get(position).getTitle());
        holder.line2.setText(experiences.get(position).getDescription());
        holder.price.setText(experiences.get(position).getAveragePrice());
        Glide.with(holder.itemView.getContext()).load(experiences.get(position).getImage()).into(holder.image);
        // The stored rating is halved for the bar, e.g. a rating of 7 shows as 3.5 stars.
        holder.ratingBar.setRating((float) experiences.get(position).getRating() / 2.0f);
        holder.count.setText(experiences.get(position).getRatingText());
        // Each bind replaces the previous listener. The position is read from the holder at click
        // time, so a row that has moved reports its current index, and that same index picks the
        // id.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.onExperienceClicked(experiences.get(holder.getAdapterPosition()).getId(), holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return experiences.size();
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        ImageView image;
        TextView line1;
        TextView line2;
        RatingBar ratingBar;
        TextView count;
        TextView price;
        LinearLayout mainLL;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            line1 = itemView.findViewById(R.id.text1);
            line2 = itemView.findViewById(R.id.text2);
            ratingBar = itemView.findViewById(R.id.rating);
            count = itemView.findViewById(R.id.count);
            price = itemView.findViewById(R.id.price);
            mainLL = itemView.findViewById(R.id.mainll);

        }
    }

    public interface ExperiencesAdapterListener {
        void onExperienceClicked(int id, int position);
    }
}
