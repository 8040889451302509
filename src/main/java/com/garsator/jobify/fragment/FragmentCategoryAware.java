package com.garsator.jobify.fragment;

import android.content.Context;
import android.os.Bundle;

import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.response.ResponseCategory;

import java.util.List;

/**
 * Base of the fragments that show one node of the category tree. Only the category id travels in
 * the arguments (see bundle); the category and its children are looked up through the host.
 */
public abstract class FragmentCategoryAware extends JobifyFragment {

    private static final String ARG_CATEGORY_ID = "categoryId";

    private OnFragmentInteractionListener mCategoryListener;

    /**
     * Arguments holding the category id; subclasses add their own extras to it.
     */
    protected static Bundle bundle(int categoryId) {
        Bundle args = new Bundle();
        args.putInt(ARG_CATEGORY_ID, categoryId);
        return args;
    }

    /**
     * -1 when no category was given (e.g. a search over all categories).
     */
    protected int getCategoryId() {
        return getArguments().getInt(ARG_CATEGORY_ID, -1);
    }

    protected ResponseCategory getCategory() {
        return mCategoryListener.getCategory(getCategoryId());
    }

    protected List<ResponseCategory> getChildren() {
        return mCategoryListener.getChildren(getCategoryId());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Subclasses check their own listener (which extends this one) and throw when missing.
        if (context instanceof OnFragmentInteractionListener) {
            mCategoryListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCategoryListener = null;
    }

    /**
     * Implemented by the hosts that own the category tree (CategoryActivity, SearchActivity).
     */
    public interface OnFragmentInteractionListener {
        ResponseCategory getCategory(int id);

        List<ResponseCategory> getChildren(int id);
    }
}
