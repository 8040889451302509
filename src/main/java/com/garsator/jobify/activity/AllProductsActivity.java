/*
 * Fetches a list of purchases with Jobify.getPurchasesHistory and shows it in a vertical
 * RecyclerView, or closes the screen when nothing comes back. The launching intent's "id" extra
 * picks the request type: R.id.restore_purchase asks for BillingUtils.TYPE_RESTORE, and any other
 * value, including the default R.id.history used when the extra is missing, asks for TYPE_HISTORY.
 * getContentView names activity_all_products as the layout that holds the recycler.
 */
package com.garsator.jobify.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.jobify.adapter.ProductsAdapter;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.billing.utils.BillingUtils;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponsePurchaseHistory;

import java.util.List;

public class AllProductsActivity extends JobifyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final RecyclerView mRecycler = findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(this));

        int viewId = getIntent().getIntExtra("id", R.id.history);
        // The listener is attached to the request object before run() is called on it in the same
        // chain.
        Jobify.getPurchasesHistory(viewId == R.id.restore_purchase ? BillingUtils.TYPE_RESTORE : BillingUtils.TYPE_HISTORY).setListener(new RequestListener<List<ResponsePurchaseHistory>>(this) {
            @Override
            public void onForeground(List<ResponsePurchaseHistory> responsePurchaseHistories) {
                super.onForeground(responsePurchaseHistories);
                // A null or empty result finishes the activity rather than leaving an empty list
                // on screen.
                if (responsePurchaseHistories == null || responsePurchaseHistories.isEmpty()) {
                    finish();
                } else {
                    ProductsAdapter adapter = new ProductsAdapter(responsePurchaseHistories);
                    mRecycler.setAdapter(adapter);
                }
            }
        }).run();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_all_products;
    }
}
