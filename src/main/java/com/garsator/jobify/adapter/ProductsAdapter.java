/*
 * Lists purchase history entries in a RecyclerView, one view_product row per entry, showing the
 * entry's display name, description and date. The list given to the constructor is the one read by
 * getItemCount and onBindViewHolder. Changes to it show only after the caller notifies the
 * adapter.
 */
package com.garsator.jobify.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.jobify.response.ResponseProduct;
import com.garsator.jobify.response.ResponsePurchaseHistory;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.ViewHolder> {

    private List<ResponsePurchaseHistory> list = new ArrayList<>();
    private ArrayList<ResponseProduct> mProducts = new ArrayList<>();

    /**
     * Keeps the caller's list by reference and replaces the empty default list.
     */
    public ProductsAdapter(List<ResponsePurchaseHistory> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ProductsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view =
                LayoutInflater.from(parent.getContext()).inflate(R.layout.view_product, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ProductsAdapter.ViewHolder holder, int position) {
        ResponsePurchaseHistory responsePurchaseHistory = list.get(position);
        // The display name goes into the view with id status, and the description into the one
        // with id title.
        holder.status.setText(responsePurchaseHistory.getDisplayName());
        holder.title.setText(responsePurchaseHistory.getDescription());
        holder.date.setText(responsePurchaseHistory.getDate());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView date;
        TextView status;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            status = itemView.findViewById(R.id.status);
        }


    }
}
