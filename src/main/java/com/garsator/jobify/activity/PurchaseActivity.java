/*
 * Lets the user pick a product by swiping a pager and a flavor from a three-column grid, then
 * starts billing for that flavor's code. onCreate fetches the products, drops those without
 * flavors, and opens the page whose id came in the intent. From then on, update() keeps the
 * indicator dots, flavor grid colors, default flavor and button label in step with
 * mCurrentProduct. When the response reports zero jobs, the price button skips billing: it reports
 * a purchase record to the server and returns "notalents". Otherwise it asks the shared billing
 * connection for the flavor's SKU details, and onPurchase notifies the server and returns
 * "purchased" with the product id.
 */
package com.garsator.jobify.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.approteam.Jobify.R;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.adapter.FlavorAdapter;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.billing.BillingClientConnection;
import com.garsator.jobify.billing.utils.PurchaseInfo;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.fragment.FragmentPurchase;
import com.garsator.jobify.response.ResponseFlavor;
import com.garsator.jobify.response.ResponseProduct;
import com.garsator.jobify.response.ResponseProducts;

import java.util.ArrayList;
import java.util.List;

public class PurchaseActivity extends JobifyActivity
        implements BillingClientConnection.BillingClientDelegate, View.OnClickListener {

    /**
     * Shared singleton. onResume registers this activity as its activity and delegate, so that its
     * callbacks reach onPurchase.
     */
    private BillingClientConnection mBillingConnection;

    private Button mPriceButton;
    /**
     * Starts as the intent's "productId" extra, which is -1 when absent. update() then overwrites
     * it with the id of the page being shown, and onPurchase returns that id.
     */
    int mSelectedProductId;
    /**
     * Keeps the id the activity was opened with, since update() overwrites mSelectedProductId.
     */
    int mOriginalProductId;

    private ViewPager mPager;
    private LinearLayout mIndicators;
    ResponseProducts mAllProducts;

    ArrayList<ResponseProduct> mProducts;
    /**
     * Stays null until the products request answers, and update() dereferences it, so update()
     * cannot run before then.
     */
    ResponseProduct mCurrentProduct=null;
    FlavorAdapter mFlavorAdapter;
    private RecyclerView mRecyclerFlavors;
    /**
     * update() sets it to the first flavor of the current product. The flavor click callback
     * clears it when a disabled flavor is tapped, and the price button then refuses to bill with a
     * toast.
     */
    private ResponseFlavor mSelectedFlavor;
    FragmentStatePagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBillingConnection = BillingClientConnection.getInstance();
        // A value of -1 means no preselected product, so the pager opens at position 0.
        mSelectedProductId = getIntent().getIntExtra("productId", -1);
        mOriginalProductId=mSelectedProductId;
        mPager = findViewById(R.id.pager);
        mIndicators = findViewById(R.id.llindicators);
        mPriceButton = findViewById(R.id.purchase);
        mRecyclerFlavors = findViewById(R.id.recycler_flavors);
        mRecyclerFlavors.setLayoutManager(new GridLayoutManager(this, 3));
        mPager.setClipToPadding(false);
        // With clipToPadding off, this padding lets the neighbouring pages show at the sides. The
        // values are raw pixels, not dp.
        mPager.setPadding(95, 0, 95, 0);
        mPager.setPageMargin(10);
        // An empty adapter is attached now so the grid exists before the products arrive. update()
        // later swaps lists in through setList instead of creating a new adapter.
        setFlavorAdapter(new ArrayList<>());
        Jobify.getProducts().setListener(new RequestListener<ResponseProducts>(this) {
            @Override
            public void onForeground(ResponseProducts result) {
                super.onForeground(result);
                // With no products there is nothing to sell, so the activity closes.
                if(result==null || result.getProducts()==null || result.getProducts().isEmpty()){
                    finish();
                    return;
                }
                mAllProducts=result;
                mProducts = (ArrayList<ResponseProduct>) result.getProducts();
                int position=0;

                Log.v("APPLOG","mSelectedProductId = "+mSelectedProductId);
                // drop products that have no flavors to offer
                for(int i=0; i<mProducts.size();i++)
                {
                    // The i-- after a removal makes the loop check the element that shifted into
                    // slot i. For example, removing index 1 of [A,B,C] moves C to index 1, and the
                    // loop visits index 1 again.
                    if(mProducts.get(i).getFlavors()==null || mProducts.get(i).getFlavors().isEmpty()){
                        mProducts.remove(i);
                        i--;
                    }
                }
                // Looks for the intent's id among the remaining products. If it is not found,
                // position stays 0.
                if(mSelectedProductId != -1) {
                    for(int i=0; i<mProducts.size();i++)
                    {

                        if(mProducts.get(i).getId()==mSelectedProductId){
                            position=i;
                            break;
                        }
                    }
                }
                mCurrentProduct = mProducts.get(position);

                // Keeps every page alive so none is rebuilt while swiping. For example, 4 products
                // keep 3 pages offscreen.
                mPager.setOffscreenPageLimit(mProducts.size() - 1);
                mAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public Fragment getItem(int position) {
                        // Pages come from result.getProducts(), while onPageSelected maps
                        // positions through mProducts, so the two lists must line up index for
                        // index.
                        return FragmentPurchase.newInstance(result.getProducts().get(position));
                    }

                    @Override
                    public int getCount() {
                        return result.getProducts().size();
                    }
                };
                mPager.setAdapter(mAdapter);
                // The page is set before update() so that updateTabs, which reads
                // mPager.getCurrentItem(), enlarges the right dot.
                mPager.setCurrentItem(position);
                // mAdapter is assigned by now, so updateTabs builds the dots instead of returning
                // early.
                update();
            }
        }).run();

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Changing the page is what changes the product. update() then resets the selected
                // flavor to the first flavor of the new product.
                mCurrentProduct = mProducts.get(position);
                update();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mPriceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAllProducts is only set once the request has answered. With a job count of
                // zero, no billing happens: the server gets a record carrying the flavor code (if
                // a flavor is selected), and the caller gets RESULT_OK with "notalents".
                if (mAllProducts.getJobCount() == 0) {
                    PurchaseInfo purchase = new PurchaseInfo();
                    // status reported when there is no job to purchase for
                    purchase.setStatus(2008);
                    if (mSelectedFlavor != null) {
                        purchase.setProductId(mSelectedFlavor.getCode());
                    }
                    // Passes true as the same transaction flag that onPurchase forwards from
                    // billing.
                    doNotifyServerAboutPurchase(purchase, true, new Runnable() {
                        @Override
                        public void run() {
                            final Intent intent = new Intent();
                            intent.putExtra("notalents", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    return;
                }
                // Reached only when there are jobs, so a cleared flavor selection blocks billing
                // here.
                if (mSelectedFlavor == null) {
                    Toast.makeText(PurchaseActivity.this, R.string.choose_flavor, Toast.LENGTH_SHORT).show();
                    return;
                }


                ArrayList<String> skuId = new ArrayList<>();
                skuId.add(mSelectedFlavor.getCode());
                // Only asks for the details of this one code. The completed purchase comes back
                // through the delegate method onPurchase.
                mBillingConnection.getSkuDetails(skuId);
            }
        });

        findViewById(R.id.restore_purchase).setOnClickListener(this);
        findViewById(R.id.history).setOnClickListener(this);
    }

    /**
     * Color strings arrive without a '#', so "FF8800" becomes "#FF8800" for Color.parseColor. The
     * button template has "#flavorprice" replaced by the first flavor's price: "Buy #flavorprice"
     * with price "2.99" becomes "Buy 2.99".
     */
    private void update() {
        updateTabs(Color.parseColor("#" + mCurrentProduct.getColor()));
        mFlavorAdapter.setBackgroundColor(mCurrentProduct.getColor());
        mFlavorAdapter.setTextColor(mCurrentProduct.getTextColor());
        Log.v("APPLOG","onPageScrolled mProducts.get(position).getFlavors() = "+mCurrentProduct.getColor());
        mFlavorAdapter.setList(mCurrentProduct.getFlavors());
        mSelectedProductId = mCurrentProduct.getId();
        // Takes index 0 without a check, relying on the filter in onCreate having removed products
        // with empty flavor lists.
        mSelectedFlavor = mCurrentProduct.getFlavors().get(0);

        Utils.drawBackground(Color.parseColor("#" + mCurrentProduct.getColor()), mPriceButton, 12.0F, 0);
        Utils.updateTextColorFromServer(Color.parseColor("#" + mCurrentProduct.getTextColor()), mPriceButton);

        mPriceButton.setText(mCurrentProduct.getPurchaseButton().replace("#flavorprice", mSelectedFlavor.getPrice()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The connection is shared, so registering on each resume points its callbacks back at
        // this activity.
        mBillingConnection.setActivity(this);
        mBillingConnection.setListener(this);
    }

    private void setFlavorAdapter(List<ResponseFlavor> flavors) {
        mFlavorAdapter = new FlavorAdapter(flavors, new FlavorAdapter.FlavorAdapterDelegate() {

            @Override
            public void onClick(ResponseFlavor flavor, boolean enabled) {
                // Tapping a disabled flavor leaves nothing selected, and the button keeps showing
                // the last price.
                mSelectedFlavor = null;
                if (enabled) {
                    mSelectedFlavor = flavor;
                    mPriceButton.setText(mCurrentProduct.getPurchaseButton().replace("#flavorprice", PurchaseActivity.this.mSelectedFlavor.getPrice()));
                }
            }
        });
        mRecyclerFlavors.setAdapter(mFlavorAdapter);
    }

    /**
     * Rebuilds the dots only when their count differs from the page count. It then sizes the
     * current page's dot at sizeOn in the product color, and every other dot at sizeOff with the
     * off background.
     */
    private void updateTabs(int color) {
        // mAdapter is null until the products arrive, so the early calls do nothing.
        if (mAdapter == null) return;

        final int pad = getResources().getDimensionPixelSize(R.dimen.padding_xsmall);

        final int sizeOff = getResources().getDimensionPixelSize(R.dimen.size_images_indicator_off);
        final int sizeOn = getResources().getDimensionPixelSize(R.dimen.size_images_indicator_on);

        if (mAdapter.getCount() != mIndicators.getChildCount()) {
            mIndicators.removeAllViews();

            // A single product gets no dots, so the sizing loop below finds no children.
            if (mAdapter.getCount() <= 1) return;

            for (int i = 0; i < mAdapter.getCount(); i++) {
                View v = new View(mIndicators.getContext());
                v.setBackgroundResource(R.drawable.bg_circle);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(sizeOff, sizeOff);
                layoutParams.leftMargin = pad;
                layoutParams.rightMargin = pad;

                mIndicators.addView(v, layoutParams);
            }
        }

        for (int i = 0; i < mIndicators.getChildCount(); i++) {
            if (i != mPager.getCurrentItem()) {
                mIndicators.getChildAt(i).getLayoutParams().width = sizeOff;
                mIndicators.getChildAt(i).getLayoutParams().height = sizeOff;
                mIndicators.getChildAt(i).setSelected(false);
                Utils.updateBackground(R.drawable.bg_circle_off, mIndicators.getChildAt(i));
            } else {
                mIndicators.getChildAt(i).getLayoutParams().width = sizeOn;
                mIndicators.getChildAt(i).getLayoutParams().height = sizeOn;
                mIndicators.getChildAt(i).setSelected(true);
                Utils.drawBackground(color, mIndicators.getChildAt(i), 0, 1);
            }
        }

        // The layout params were changed in place, so the new sizes only apply after a layout
        // request.
        mIndicators.requestLayout();
    }

    @Override
    public void onPurchase(PurchaseInfo purchase, boolean transaction) {
        // On success the caller receives mSelectedProductId, which is the product on screen when
        // the purchase finished.
        doNotifyServerAboutPurchase(purchase, transaction, new Runnable() {

            @Override
            public void run() {
                final Intent intent = new Intent();
                intent.putExtra("purchased", true);
                intent.putExtra("productId", mSelectedProductId);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.purchase_activity;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.restore_purchase:
            case R.id.history:
                // Both buttons open the same screen and pass the clicked view's id as "id" so it
                // can tell them apart. The request code is 1.
                Intent intent = new Intent(this, AllProductsActivity.class);
                intent.putExtra("products", mProducts);
                intent.putExtra("id", v.getId());
                startActivityForResult(intent, 1);
                break;
        }
    }
}
