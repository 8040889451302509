/*
 * Shows categories as text rows, each labelled with its category info label, and reports a tapped
 * category to a Listener. The click handler is attached once per holder when the holder is
 * created, and it looks up the holder's current adapter position at tap time, so it keeps working
 * after rows are recycled.
 */
package com.garsator.jobify.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.jobify.response.ResponseCategory;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryHolder> {


    /**
     * The list is held by reference, so later changes to it only show after the caller notifies
     * this adapter.
     */
    private List<ResponseCategory> mCategories;
    private Listener mListener;

    public CategoryAdapter(List<ResponseCategory> categories, Listener listener) {
        this.mCategories = categories;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        CategoryHolder categoryHolder = new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_subcategory, parent, false));
        categoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens rather than captured at creation,
                // because one holder shows many different items over its life.
                mListener.onCategoryClick(mCategories.get(categoryHolder.getAdapterPosition()));
            }
        });
        return categoryHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
        holder.bind(mCategories.get(position));
    }

    @Override
    public int getItemCount() {
        return mCategories.size();
    }

    public static class CategoryHolder extends RecyclerView.ViewHolder {

        TextView mText;

        public CategoryHolder(@NonNull View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.text);
        }

        public void bind(ResponseCategory category) {
            mText.setText(category.getCategoryInfo().getLabel());
        }
    }

    public interface Listener {
        void onCategoryClick(ResponseCategory category);
    }
}
