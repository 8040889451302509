/*
 * Creates and binds the task rows that TasksAdapter delegates to it, for tasks paired with a job
 * and a profile. Each row shows the profile's circle-cropped picture, its full name and the date
 * the task was requested, and a tap hands the task to the Listener. getColor maps a status string
 * resource id to a colour.
 */
package com.garsator.jobify.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.response.ResponseJobWithCategoryInfoUserId;
import com.garsator.jobify.response.ResponseTaskWithJobProfile;

import java.text.SimpleDateFormat;

public class TasksSemiAdapter implements TasksAdapter.TasksSemiAdapter<ResponseTaskWithJobProfile<ResponseJobWithCategoryInfoUserId>> {

    public interface Listener {
        /**
         * The int receives the category key passed in by TasksAdapter, not a row position.
         */
        void onTask(ResponseTaskWithJobProfile<ResponseJobWithCategoryInfoUserId> object, int position);
    }

    Listener mListener;

    public TasksSemiAdapter(Listener mListener) {
        this.mListener = mListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_task, parent, false);
        return new TaskHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int categoryName, final ResponseTaskWithJobProfile<ResponseJobWithCategoryInfoUserId> object) {
        ((TaskHolder) holder).bind(object, categoryName);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onTask(object, categoryName);
            }
        });
    }

    /**
     * Switches on string resource ids: accepted gives grey blue, pending gives pink, and any other
     * id gives black.
     */
    public static int getColor(Context context, int state){
        switch (state){
            case R.string.accepted:
                return context.getResources().getColor(R.color.grey_blue);
            case R.string.pending:
                return context.getResources().getColor(R.color.pink);
            default:
                return context.getResources().getColor(R.color.black);
        }
    }

    public static class TaskHolder extends RecyclerView.ViewHolder {
        private ImageView mImage;
        private TextView mTextName, mTextDate;
        private View mContainer;
        private ResponseTaskWithJobProfile<ResponseJobWithCategoryInfoUserId> mItem;

        public TaskHolder(View view) {
            super(view);
            mImage = view.findViewById(R.id.image);
            mTextName = view.findViewById(R.id.textname);
            mTextDate = view.findViewById(R.id.textdate);
            mContainer = view.findViewById(R.id.container);
            // Stores the holder as the view's tag, so code that holds only the view can reach it.
            view.setTag(this);
        }

        public void bind(ResponseTaskWithJobProfile<ResponseJobWithCategoryInfoUserId> object, int categoryName) {
            // Keeps the bound task on the holder.
            mItem = object;

            Glide.with(itemView.getContext()).load(Jobify.getThumbnail(object.getProfile().getProfilePicture())).apply(RequestOptions.circleCropTransform()).into(mImage);
            mTextName.setText(object.getProfile().getFullName());
            // Formats the request date in the default locale's standard date style.
            mTextDate.setText(SimpleDateFormat.getDateInstance().format(object.getDateRequested()));
        }
    }

}
