package com.garsator.jobify.fragment;

import android.content.Context;
import android.os.Bundle;

import com.approteam.Jobify.R;
import com.garsator.android.comm.Request;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.response.ResponseCategories;
import com.garsator.jobify.response.ResponseCategory;

/**
 * Grid of the root categories a user may add a talent in. The categories come from the
 * new-skill list and are cached under their own key, which NewSkillActivity's category lookups
 * read; a tap hands the category to the host instead of opening CategoryActivity.
 */
public class FragmentListingsSelect extends FragmentListings {

    private static final String CACHE_INDEX = "categories-newskill";

    private OnFragmentInteractionListener mListener;

    public static FragmentListingsSelect newInstance() {
        FragmentListingsSelect fragment = new FragmentListingsSelect();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected Request<ResponseCategories> getRequest() {
        return Jobify.getTasksCategoriesForNewSkill();
    }

    @Override
    protected String getCacheIndex() {
        return CACHE_INDEX;
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_listings_select;
    }

    @Override
    public void onCategory(ResponseCategory category) {
        mListener.onCategory(category);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onCategory(ResponseCategory category);
    }
}
