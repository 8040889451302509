/*
 * Wraps a SemiAdapter with paging. It owns the item list, the current page number and whether the
 * server has more, and it adds one load-more row after the items, or before them when mInverse is
 * set. Binding that row, or tapping it in button mode, sets mLoading and calls
 * LoaderMore.onLoadMore for page mCurrentPage + 1. The loader must then call onDoneLoad or
 * onFailLoad, the only methods that clear mLoading. View types 0 and 1 are the spinner and the
 * button, the wrapped adapter's types are shifted up by two, and state is saved to a Bundle under
 * keys prefixed with mId.
 */
package com.garsator.jobify.adapter;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.android.utils.L;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoadMoreAdapter<T extends Serializable> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private static final int TYPE_LOADMORE = 0;
    private static final int TYPE_LOADMORE_BUTTON = 1;
    /**
     * Prefix for the Bundle keys, so several adapters can save into one Bundle without their keys
     * clashing.
     */
    public String mId;
    /**
     * When true, loaded pages go before the existing items and the load-more row sits at position
     * 0.
     */
    public boolean mInverse;
    private SemiAdapter mSemiAdapter;
    private LoaderMore<T> mLoader;
    private boolean mHasMore;
    private int mCurrentPage;
    private boolean mLoading;
    private ArrayList<T> mObjects;
    private boolean mAskForLoadMore = false;


    public LoadMoreAdapter(Bundle savedInstanceState, SemiAdapter adapter, LoaderMore<T> loader, String id, ArrayList<T> objects, boolean inverse, boolean askForLoadMore) {

        this.mId = id;
        this.mLoader = loader;

        this.mSemiAdapter = adapter;

        // Restored state takes priority, and the objects argument is then ignored.
        if (savedInstanceState != null) {
            mObjects = (ArrayList<T>) savedInstanceState.getSerializable(mId + "mObjects");
            mCurrentPage = savedInstanceState.getInt(mId + "mCurrentPage");
            mHasMore = savedInstanceState.getBoolean(mId + "mHasMore");
        } else {
            mObjects = objects != null ? objects : new ArrayList<T>();
            mCurrentPage = 0;
            mHasMore = true; // assume we have more unless the server responds with no more.
        }
        // Stored negated: passing askForLoadMore false turns on tap-to-load button mode, while
        // passing true loads automatically when the row binds.
        mAskForLoadMore = !askForLoadMore;
        mLoading = false;
        this.mInverse = inverse;


    }

    public LoadMoreAdapter(Bundle savedInstanceState, SemiAdapter adapter, LoaderMore<T> loader, String id, boolean askForLoadMore) {
        this(savedInstanceState, adapter, loader, id, null, false, askForLoadMore);
    }

    public ArrayList<T> getObjects() {
        return mObjects;
    }

    public int getmCurrentPage() {
        return mCurrentPage;
    }

    public void setmCurrentPage(int mCurrentPage) {
        this.mCurrentPage = mCurrentPage;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(mId + "mHasMore", mHasMore);
        outState.putInt(mId + "mCurrentPage", mCurrentPage);
        outState.putSerializable(mId + "mObjects", mObjects);
    }

    public void onDoneLoad(List<T> objects, int currentPage, boolean hasMore) {
        L.v("loadmore", "onDoneLoad(" + objects.size() + ")");
        if (mInverse) {
            // In inverse mode a new page goes in front of the existing items; otherwise it is
            // appended.
            mObjects.addAll(0, objects);
        } else {
            mObjects.addAll(objects);
        }
        // The caller passes the page it just loaded, e.g. 2, so the next request asks for page 3.
        mCurrentPage = currentPage;
        Log.v("paging", "hasmore " + hasMore + " page: " + currentPage);

        mHasMore = hasMore;
        mLoading = false;
        notifyDataSetChanged();
    }

    public int addItem(T item) {
        L.v("loadmore", "addItem(" + mObjects.size() + ")");
        // Single items go to the end opposite to where pages arrive: the back in inverse mode, the
        // front otherwise. The return value is the last index of the list.
        if (mInverse) {
            mObjects.add(item);
        } else {
            mObjects.add(0, item);
        }
        notifyDataSetChanged();
        return mObjects.size() - 1;
    }

    public int addItemList(List<T> item) {
        L.v("loadmore", "addItem(" + mObjects.size() + ")");
        if (mInverse) {
            mObjects.addAll(item);
        } else {
            mObjects.addAll(0, item);
        }
        notifyDataSetChanged();
        return mObjects.size() - 1;
    }

    public void addItempos(T item) {
        mObjects.add(0, item);
        notifyDataSetChanged();
    }


    /**
     * Only the list reference is replaced; the caller must call a notify method before the change
     * shows.
     */
    public void update(ArrayList<T> objects) {
        this.mObjects = objects;

    }

    /**
     * pos indexes the object list, not the adapter position, which can differ because of the
     * load-more row or cells a SemiAdapter adds.
     */
    public void removeItem(int pos) {
        mObjects.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * Clears the flag, so the next bind of the load-more row, or the next button tap, can request
     * the page again. In tap-to-load mode it also redraws, so the spinner turns back into the
     * button.
     */
    public void onFailLoad() {
        mLoading = false;
        if (mAskForLoadMore) notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // e.g. ImagesAdapter with 5 images and more pages gives 5 + 1 camera cell + 1 load-more
        // row = 7 rows.
        return mSemiAdapter.getCount(mObjects.size()) + (mHasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        L.v("loadmore", "getViewType(" + position + ")" +
                "DATA(" + mObjects.size() +
                ") " +
                "Loading(" + mLoading + ") " +
                "mHasMore(" + mHasMore + ") " +
                "mInverse(" + mInverse + ")");
        // A row is data when nothing more will load, or when it is not the load-more slot, which
        // is the last position normally and position 0 in inverse mode.
        if ((!mLoading && !mHasMore) ||
                ((mInverse || position != getItemCount() - 1) && (!mInverse || position != 0))) {
            // Adding two keeps the wrapped types clear of TYPE_LOADMORE and TYPE_LOADMORE_BUTTON,
            // and onCreateViewHolder takes it off again. In inverse mode the position first moves
            // back by one past the top row, e.g. ImagesAdapter position 0 becomes type 0 + 2 = 2.
            return mSemiAdapter.getItemViewType(position + ((!mLoading && !mHasMore) || !mInverse ? 0 : -1), mObjects) + 2;
        } else {
            // In button mode the row shows as a button until a load starts, then as the spinner.
            if (mAskForLoadMore)
                return mLoading ? TYPE_LOADMORE : TYPE_LOADMORE_BUTTON;
            else
                return TYPE_LOADMORE;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOADMORE) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loadmore, parent, false);
            return new LoadMoreHolder(v);
        } else if (viewType == TYPE_LOADMORE_BUTTON) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loadmore_button, parent, false);
            return new TasksAdapter.LoadMoreButtonHolder(v);
        } else {
            return mSemiAdapter.onCreateViewHolder(parent, viewType - 2);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreHolder) {
            // automatic loading when the load-more row becomes visible
            if (!mAskForLoadMore) {
                // The flag stops repeat requests while the spinner row is rebound during a load.
                if (!mLoading) {
                    mLoading = true;
                    mLoader.onLoadMore(this, mCurrentPage + 1, mObjects);
                }
            }
        } else if (holder instanceof TasksAdapter.LoadMoreButtonHolder) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before the redraw, so the row comes back as the spinner.
                    mLoading = true;
                    mLoader.onLoadMore(LoadMoreAdapter.this, mCurrentPage + 1, mObjects);
                    notifyDataSetChanged();
                }
            });
        } else {
            // In inverse mode, while more can load, the top row is the load-more row, so data
            // positions move back by one.
            mSemiAdapter.onBindViewHolder(holder, position + ((mInverse && mHasMore) ? -1 : 0), mObjects);
        }
    }

    /**
     * The implementer fetches the given page and must answer through onDoneLoad or onFailLoad on
     * the passed adapter; until then mLoading stays set and no further page is requested.
     */
    public interface LoaderMore<T extends Serializable> {
        void onLoadMore(LoadMoreAdapter<T> adapter, int page, ArrayList<T> data);
    }

    /**
     * getCount maps the object count to a row count, so a wrapped adapter can add its own cells.
     * getItemViewType and onBindViewHolder receive positions already shifted for the load-more
     * row.
     */
    public interface SemiAdapter<T> {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

        void onBindViewHolder(RecyclerView.ViewHolder holder, int position, ArrayList<T> objects);

        int getCount(int objectsCount);

        int getItemViewType(int realPosition, ArrayList<T> mObjects);
    }


    /**
     * Spinner row; in automatic mode, binding it starts the next page load.
     */
    public static class LoadMoreHolder extends RecyclerView.ViewHolder {

        public LoadMoreHolder(View itemView) {
            super(itemView);


        }
    }
}
