/*
 * Shows items grouped by category as one flat RecyclerView list with sticky headers and
 * per-category paging. Each category takes a title row, its items and, while mHasMore is true, a
 * last row that is a load-more button or, with mLoading set, a spinner. Every position method
 * walks this same layout, so they must change together. Before onInit or a restored Bundle fills
 * the maps, the list is one spinner row whose binding asks the LoaderMore for the first load.
 * Later pages are requested by the button and arrive through onDoneLoad or onFailLoad; item rows
 * are built by the TasksSemiAdapter.
 */
package com.garsator.jobify.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.android.utils.L;
import com.garsator.jobify.utils.HeaderItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TasksAdapter<T extends Serializable> extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements HeaderItemDecoration.StickyHeaderInterface {

    /**
     * The list leaves its single spinner row only once onInit is called; after onLoadMore, which
     * gets the page to fetch, the category's current items and the category list, the row stays a
     * spinner until onDoneLoad or onFailLoad clears the flag.
     */
    public interface LoaderMore<T extends Serializable> {
        void onLoadFirstTime(TasksAdapter<T> mAdapter);
        void onLoadMore(TasksAdapter<T> mAdapter, int mCurrentPage, Integer mCategory, ArrayList<T> objects, ArrayList<Integer> categories);
    }

    /**
     * Supplies holders and bindings for item rows; the int passed to onBindViewHolder is the
     * category key.
     */
    public interface TasksSemiAdapter<T> {
        void onBindViewHolder(RecyclerView.ViewHolder holder, int categoryName, T object);
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent);
    }

    /**
     * Fixed view types; item rows use 3 plus the category's index, so these values must stay below
     * 3.
     */
    private static final int TYPE_LOADMORE = 0;
    private static final int TYPE_LOADMORE_BUTTON = 1;
    private static final int TYPE_TITLE = 2;

    /**
     * Prefix for the Bundle keys, so several adapters can save into one Bundle without clashing.
     */
    public String mId;
    /**
     * When true, loaded pages go before existing items and added items after them; when false, the
     * other way round.
     */
    public boolean mInverse;
    /**
     * State keyed by category key: every key in mCategories needs entries in mObjects, mHasMore
     * and mLoading, since the position walks read them without null checks.
     */
    private HashMap<Integer, ArrayList<T>> mObjects;
    /**
     * Next page number to pass to onLoadMore for each category; categories made by addItem start
     * at 1.
     */
    private HashMap<Integer, Integer> mCurrentPage;
    private HashMap<Integer, Boolean> mHasMore;
    private ArrayList<Integer> mCategories;
    private LoaderMore<T> mLoader;
    private HashMap<Integer, Boolean> mLoading;
    /**
     * Set once the first-load request is sent, so rebinding the spinner row does not send it
     * again.
     */
    private boolean mGlobalLoading;

    private TasksSemiAdapter mSemiAdapter;

    /**
     * Returns the adapter's own list, not a copy; null before the data is set or for a key that is
     * not present.
     */
    public List<T> getObjects(int category) {
        if (mObjects == null) return null;

        return mObjects.get(category);
    }

    public List<Integer> getCategories() {
        return mCategories;
    }

    @Override
    public int getHeaderLayout(int headerPosition) {
        return R.layout.view_tasks_title;
    }

    @Override
    public int getHeaderPositionForItem(int itemPosition) {
        // Finds the category's place in mCategories, then walks to the position of that category's
        // title row. Returns -1 when the item lies past the last row, or before the first load,
        // when only the spinner row shows.
        if (mObjects == null) return -1;
        // For categories [5, 7], where 5 holds two items and has more and 7 holds one, rows are
        // title 5, two items, button, title 7, item; the item of 7 at position 5 gives index 1,
        // and the loop returns 4.
        int category = getCategoryIndex(itemPosition);

        int index = 0;
        for (int i = 0; i < mCategories.size(); i++) {
            if (category == i) {
                return index;
            }
            index++;
            index += mObjects.get(mCategories.get(i)).size();
            // The load-more row counts here whether it currently shows the button or the spinner.
            if (mHasMore.get(mCategories.get(i))) {
                index++;
            }
        }

        return -1;
    }

    @Override
    public void bindHeaderData(View headerView, int headerPosition) {
        TextView text = headerView.findViewById(R.id.text);
        // The Integer key is unboxed to setText(int), so it is looked up as a string resource id.
        text.setText(mCategories.get(getCategoryIndex(headerPosition)));
    }

    @Override
    public boolean isHeader(int itemPosition) {
        // True only for title rows, found by the same walk as getItemViewType.
        int index = 0;
        for (int i = 0; i < mCategories.size(); i++) {
            if (itemPosition == index) {
                return true;
            }
            index++;
            index += mObjects.get(mCategories.get(i)).size();
            if (mHasMore.get(mCategories.get(i))) {
                index++;
            }
        }

        return false;
    }

    public void move(int fromCategory, int fromIndex, int toCategory) {
        // fromIndex is an index inside the category's list, not an adapter position.
        T newObject = mObjects.get(fromCategory).remove(fromIndex);

        // A category left empty is dropped from the list and every map, so its title row goes too;
        // a later addItem with that key creates it afresh at the top.
        if (mObjects.get(fromCategory).size() == 0) {
            for (int i = mCategories.size() - 1; i >= 0; i--) if (mCategories.get(i) == fromCategory) mCategories.remove(i);
            mObjects.remove(fromCategory);
            mCurrentPage.remove(fromCategory);
            mHasMore.remove(fromCategory);
            mLoading.remove(fromCategory);
        }

        // addItem puts the object at the end chosen by mInverse and refreshes the list.
        addItem(toCategory, newObject);
    }

    /**
     * Keeps the given maps and list themselves, not copies, so the adapter's later edits change
     * the caller's objects. Every key in categories must have entries in objects and hasMore.
     */
    public void onInit(HashMap<Integer, ArrayList<T>> objects, HashMap<Integer, Integer> currentPage, HashMap<Integer, Boolean> hasMore, ArrayList<Integer> categories) {
        mObjects = objects;
        mCurrentPage = currentPage;
        mHasMore = hasMore;
        mCategories = categories;

        // No category starts out loading, so each one with more pages shows its button.
        mLoading = new HashMap<Integer, Boolean>();
        for (Integer key : mObjects.keySet()) {
            mLoading.put(key, false);
        }

        notifyDataSetChanged();
    }

    /**
     * Requires the category to exist already. Stores currentPage plus one as the next page, so a
     * loader that fetched page 2 makes the next button ask for page 3.
     */
    public void onDoneLoad(List<T> objects, int currentPage, boolean hasMore, int category) {
        if (mInverse) {
            // In inverse mode a new page goes above the items already shown.
            mObjects.get(category).addAll(0, objects);
        }
        else {
            mObjects.get(category).addAll(objects);
        }
        mCurrentPage.put(category, currentPage + 1);
        mHasMore.put(category, hasMore);
        mLoading.put(category, false);
        notifyDataSetChanged();
    }

    public void addItem(Integer category, T object) {
        // A new category goes to the top of the list, starting at page 1 with no further pages.
        if (!mObjects.containsKey(category)) {
            mObjects.put(category, new ArrayList<T>());
            mCurrentPage.put(category, 1);
            mHasMore.put(category, false);
            mCategories.add(0, category);
            mLoading.put(category, false);
        }
        // New items go at the end in inverse mode and at the start otherwise, the opposite end
        // from where onDoneLoad puts loaded pages.
        if (mInverse) {
            mObjects.get(category).add(object);
        }
        else {
            mObjects.get(category).add(0, object);
        }
        notifyDataSetChanged();
    }

    public void onFailLoad(Integer category) {
        // Clears the flag and refreshes, so the spinner row shows the button again for a retry.
        mLoading.put(category, false);
        notifyDataSetChanged();
    }

    public TasksAdapter(Bundle savedInstanceState, TasksSemiAdapter mSemiAdapter, LoaderMore<T> loader, String id, ArrayList<T> savedObjects, boolean inverse) {
        mId = id;
        mLoader = loader;
        this.mSemiAdapter = mSemiAdapter;

        // State comes back only when the mObjects entry exists; the other maps are then read under
        // the same prefix, and loading flags are rebuilt as false because they are not saved, so
        // an interrupted load shows its button again.
        if (savedInstanceState != null) {
            L.v("ziad", "savedInstanceState != null");
            mObjects = (HashMap<Integer, ArrayList<T>>) savedInstanceState.getSerializable(mId + "mObjects");
            if (mObjects == null) {
                L.v("ziad", "mObjects = null");
                mObjects = null;
                mCurrentPage = null;
                mHasMore = null;
                mCategories = null;
                mLoading = null;
            } else {
                L.v("ziad", "mObjects != null");
                mCurrentPage = (HashMap<Integer, Integer>) savedInstanceState.getSerializable(mId + "mCurrentPage");
                mHasMore = (HashMap<Integer, Boolean>) savedInstanceState.getSerializable(mId + "mHasMore");
                mCategories = (ArrayList<Integer>) savedInstanceState.getSerializable(mId + "mCategories");
                mLoading = new HashMap<Integer, Boolean>();
                for (Integer key : mObjects.keySet()) {
                    mLoading.put(key, false);
                }
            }
        } else {
            // Without saved state the adapter starts in its single-spinner, first-load state.
            L.v("ziad", "savedInstanceState == null");
            mObjects = null;
            mCurrentPage = null;
            mHasMore = null;
            mCategories = null;
            mLoading = null;
        }

        mGlobalLoading = false;
        mInverse = inverse;
    }

    public TasksAdapter(Bundle savedInstanceState, TasksSemiAdapter mSemiAdapter, LoaderMore<T> loader, String id) {
        this(savedInstanceState, mSemiAdapter, loader, id, null, false);
    }

    public void onSaveInstanceState(Bundle outState) {
        // Keys are prefixed with mId to match the constructor's reads; mLoading is not written.
        outState.putSerializable(mId + "mHasMore", mHasMore);
        outState.putSerializable(mId + "mCurrentPage", mCurrentPage);
        outState.putSerializable(mId + "mObjects", mObjects);
        outState.putSerializable(mId + "mCategories", mCategories);
    }

    @Override
    public int getItemViewType(int position) {
        // Before data arrives the single row is a spinner.
        if (mObjects == null) return TYPE_LOADMORE;

        int index = 0;
        for (int i = 0; i < mCategories.size(); i++) {
            if (position == index) {
                return TYPE_TITLE;
            }
            index++;
            index += mObjects.get(mCategories.get(i)).size();
            // Here index is one past the category's last item, so a smaller position is one of its
            // items.
            if (position < index) {
                // item rows get a per-category view type above the fixed ones
                return 3 + i;
            }
            if (mHasMore.get(mCategories.get(i))) {
                if (position == index) {
                    // The row shows a spinner while a request for that category is out, and the
                    // button otherwise.
                    if (mLoading.get(mCategories.get(i))) {
                        return TYPE_LOADMORE;
                    }
                    return TYPE_LOADMORE_BUTTON;
                }
                index++;
            }
        }

        // Positions past the last row fall back to the spinner type.
        return TYPE_LOADMORE;
    }

    /**
     * Subtracts the category's title row and all earlier rows: with a first category of two items
     * plus a load-more row, position 5 gives index 0 of the second category. Title and load-more
     * rows give negative results, so callers use it only for item rows.
     */
    public int getIndexInCategory(int position) {
        int index = 0;
        for (int i = 0; i < mCategories.size(); i++) {
            index += 1;
            if (position < index + mObjects.get(mCategories.get(i)).size()) {
                return position - index;
            }
            index += mObjects.get(mCategories.get(i)).size();
            if (mHasMore.get(mCategories.get(i))) {
                index++;
            }
        }
        return -1;
    }

    /**
     * Maps any title, item or load-more row to its category's index in mCategories, and gives -1
     * past the end.
     */
    public int getCategoryIndex(int position) {
        int index = 0;
        for (int i = 0; i < mCategories.size(); i++) {
            if (position == index) {
                return i;
            }
            index += 1;
            if (position < index + mObjects.get(mCategories.get(i)).size()) {
                return i;
            }
            index += mObjects.get(mCategories.get(i)).size();
            if (mHasMore.get(mCategories.get(i))) {
                if (position == index) {
                    return i;
                }
                index++;
            }
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type of 3 or more is an item row, built by the semi adapter whatever its
        // category.
        if (viewType == TYPE_LOADMORE) {
            return new LoadMoreHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loadmore, parent, false));
        } else if (viewType == TYPE_LOADMORE_BUTTON) {
            return new LoadMoreButtonHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_loadmore_button, parent, false));
        } else if (viewType == TYPE_TITLE) {
            return new TitleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tasks_title, parent, false));
        }

        return mSemiAdapter.onCreateViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (mObjects == null) {
            // The first row bound before the first load asks the loader for it and sets
            // mGlobalLoading, so later binds do not ask again.
            if (!mGlobalLoading) {
                mGlobalLoading = true;
                mLoader.onLoadFirstTime(this);
            }
        } else {
            if (holder instanceof LoadMoreHolder) {

            } else if (holder instanceof LoadMoreButtonHolder) {
                // The category index is captured at bind time, and the click reads the key through
                // it.
                final int categoryPosition = getCategoryIndex(position);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marking the category as loading before the callback, then refreshing,
                        // turns this row into a spinner with no click handler until onDoneLoad or
                        // onFailLoad clears the flag.
                        mLoading.put(mCategories.get(categoryPosition), true);
                        mLoader.onLoadMore(TasksAdapter.this, mCurrentPage.get(mCategories.get(categoryPosition)), mCategories.get(categoryPosition), mObjects.get(mCategories.get(categoryPosition)), mCategories);
                        notifyDataSetChanged();
                    }
                });
            } else if (holder instanceof TitleHolder) {
                int categoryPosition = getCategoryIndex(position);
                ((TitleHolder) holder).title.setText(mCategories.get(categoryPosition));
            } else {
                // Resolves the position to a category key and an index in its list, then gives the
                // semi adapter the key and the object.
                int categoryPosition = getCategoryIndex(position);
                int indexInCategory = getIndexInCategory(position);
                mSemiAdapter.onBindViewHolder(holder, mCategories.get(categoryPosition), mObjects.get(mCategories.get(categoryPosition)).get(indexInCategory));
            }
        }
    }

    @Override
    public int getItemCount() {
        // One spinner row stands for the whole list until data exists.
        if (mObjects == null) return 1;

        int size = 0;
        for (int i = 0; i < mCategories.size(); i++) {
            size += 1;
            size += mObjects.get(mCategories.get(i)).size();
            if (mHasMore.get(mCategories.get(i))) {
                if (mLoading.get(mCategories.get(i))) {

                }
                // The load-more row takes a place whether it shows the button or the spinner.
                size += 1;
            }
        }

        return size;
    }

    /**
     * Spinner row, with no binding or click handling.
     */
    public static class LoadMoreHolder extends RecyclerView.ViewHolder {

        public LoadMoreHolder(View view) {
            super(view);
        }
    }

    /**
     * Load-more button row; its click handler is set in onBindViewHolder.
     */
    public static class LoadMoreButtonHolder extends RecyclerView.ViewHolder {

        public LoadMoreButtonHolder(View view) {
            super(view);
        }
    }

    public static class TitleHolder extends RecyclerView.ViewHolder {
        public TextView title;

        /**
         * Title rows use the same layout and text view as the sticky header.
         */
        public TitleHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text);
        }
    }

}
