/*
 * Shows one category's children as a vertical list under the category label, which is tinted with
 * the category's background color. A tapped child is passed to the host together with an
 * empty-category text. The category comes from the root id that newInstance puts into the
 * arguments via bundle. The empty text is read from the arguments on first creation and from saved
 * state after a restore.
 */
package com.garsator.jobify.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.jobify.adapter.CategoryAdapter;
import com.garsator.jobify.response.ResponseCategory;

public class FragmentCategory extends FragmentCategoryAware implements CategoryAdapter.Listener {
    private static final String EXTRA_EMPTY_CATEGORY = "empty";

    private OnFragmentInteractionListener mListener;

    private CategoryAdapter mAdapter;
    private RecyclerView mRecycler;
    String mEmpty;

    /**
     * Stores the root id through the inherited bundle helper and adds the empty-category text
     * under its own key.
     */
    public static FragmentCategory newInstance(int root, String empty) {
        FragmentCategory fragment = new FragmentCategory();
        Bundle args = bundle(root);
        args.putString(EXTRA_EMPTY_CATEGORY, empty);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On first creation the arguments set by newInstance are read, and mEmpty stays null if
        // the key is absent. On a restore, the value written by onSaveInstanceState is used
        // instead.
        if (savedInstanceState == null) {
            if (getArguments().containsKey(EXTRA_EMPTY_CATEGORY))
                mEmpty = getArguments().getString(EXTRA_EMPTY_CATEGORY);
        } else {
            mEmpty = savedInstanceState.getString("emptycat");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under "emptycat", the key onCreate reads back on restore.
        outState.putString("emptycat", mEmpty);
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_category;
    }

    /**
     * Subclasses can override this to change the text passed with each click.
     */
    protected String getEmptyCatText() {
        return mEmpty;
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // The background value is stored without a leading "#", so one is prepended.
        // Color.parseColor throws IllegalArgumentException if the result is not a valid color.
        super.onViewCreated(view, savedInstanceState);
        ((TextView) (view.findViewById(R.id.texttitle))).setText(getCategory().getCategoryInfo().getLabel());
        ((TextView) (view.findViewById(R.id.texttitle))).setTextColor(Color.parseColor("#" + getCategory().getCategoryInfo().getBackground()));

        mRecycler = view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(mRecycler.getContext()));
        // Created only while null, so a rebuilt view keeps the same adapter and children.
        if (mAdapter == null)
            mAdapter = new CategoryAdapter(getChildren(), this);
        mRecycler.setAdapter(mAdapter);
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

    @Override
    public void onCategoryClick(ResponseCategory item) {
        mListener.onCategoryClick(item, getEmptyCatText());
    }

    /**
     * Must be implemented by the activity that hosts this fragment
     * to receive category clicks.
     */
    public interface OnFragmentInteractionListener extends FragmentCategoryAware.OnFragmentInteractionListener {
        void onCategoryClick(ResponseCategory item, String empty);

    }
}
