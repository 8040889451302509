/*
 * Base screen with a title, two toggle buttons and one RecyclerView that shows either the left or
 * the right adapter, or a no-result text when the chosen adapter is missing or empty. mTabSelected
 * holds the choice, true for left, false for right and null before any choice, and it survives
 * recreation through the saved state. Subclasses supply the texts and, through onLeft and onRight,
 * are asked for data when an empty side is opened. They pass results in with setAdapterLeft or
 * setAdapterRight, which show them at once only when that side is the one selected.
 */
package com.garsator.jobify.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.approteam.Jobify.R;
import com.garsator.jobify.base.JobifyFragment;

public abstract class FragmentToggleAdapter extends JobifyFragment {

    RecyclerView mRecycler;

    RecyclerView.Adapter mAdapterRight;
    RecyclerView.Adapter mAdapterLeft;

    View mToggleLeft;
    View mToggleRight;

    /**
     * Null until the first selection, when isLeft and isRight both return false.
     */
    Boolean mTabSelected = null;

    TextView noResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("mTabSelected")) {
                // The restored choice is applied in onViewCreated instead of the default right
                // tab.
                mTabSelected = savedInstanceState.getBoolean("mTabSelected");
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // putBoolean takes a primitive, so nothing is written until a side has been chosen; a
        // missing key then reads back as no choice.
        if (mTabSelected != null)
            outState.putBoolean("mTabSelected", mTabSelected);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecycler = view.findViewById(R.id.recycler);
        noResult = view.findViewById(R.id.no_result);
        noResult.setText(nothingToShow());
        // Runs before any adapter is attached; subclasses may override onPrepare to use another
        // layout manager.
        onPrepare(mRecycler);
        ((TextView) view.findViewById(R.id.texttitle)).setText(getTitle());
        mToggleLeft = view.findViewById(R.id.buttontoggleleft);
        mToggleRight = view.findViewById(R.id.buttontoggleright);
        ((TextView) mToggleLeft).setText(getCategoryLeft());
        ((TextView) mToggleRight).setText(getCategoryRight());
        View.OnClickListener toggleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the side already selected does nothing, so onLeft or onRight is not
                // asked for data again.
                if (view == mToggleLeft && !isLeft()) {
                    selectLeft();
                } else if (view == mToggleRight && !isRight()) {
                    selectRight();
                }
            }
        };
        mToggleLeft.setOnClickListener(toggleClickListener);
        mToggleRight.setOnClickListener(toggleClickListener);

        // The first showing defaults to the right tab by performClick, which reaches selectRight
        // because isRight is still false. Later views reselect the stored side directly,
        // reattaching an adapter kept in the field or, if it is missing or empty, asking the
        // subclass again.
        if (mTabSelected == null) {
            mToggleRight.performClick();
        } else {
            if (isLeft()) {
                selectLeft();
            } else if (isRight())
                selectRight();
        }
    }

    protected void onPrepare(RecyclerView recycler) {
        recycler.setLayoutManager(new LinearLayoutManager(recycler.getContext()));
    }

    private void selectLeft() {
        mTabSelected = true;
        mToggleLeft.setSelected(true);
        mToggleRight.setSelected(false);
        // A missing or empty adapter shows the no-result text and calls onLeft so the subclass can
        // supply one through setAdapterLeft.
        if (mAdapterLeft == null || mAdapterLeft.getItemCount() <= 0) {
            mRecycler.setVisibility(View.GONE);
            noResult.setVisibility(View.VISIBLE);
            onLeft();
        } else {
            mRecycler.setVisibility(View.VISIBLE);
            noResult.setVisibility(View.GONE);
            mRecycler.setAdapter(mAdapterLeft);
        }
    }

    private void selectRight() {
        mTabSelected = false;
        mToggleRight.setSelected(true);
        mToggleLeft.setSelected(false);
        // Same steps as selectLeft, for the right side through onRight.
        if (mAdapterRight == null || mAdapterRight.getItemCount() <= 0) {
            mRecycler.setVisibility(View.GONE);
            noResult.setVisibility(View.VISIBLE);
            onRight();
        } else {
            mRecycler.setVisibility(View.VISIBLE);
            noResult.setVisibility(View.GONE);
            mRecycler.setAdapter(mAdapterRight);
        }
    }

    public void setAdapterLeft(RecyclerView.Adapter adapter) {
        mAdapterLeft = adapter;
        // Before the view exists, mRecycler is null and the adapter is only stored; selectLeft
        // attaches it later. The adapter must not be null when this branch runs, since
        // getItemCount is called on it.
        if (isLeft() && mRecycler != null) {
            if (mAdapterLeft.getItemCount() == 0) {
                noResult.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
            } else {
                noResult.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
                mRecycler.setAdapter(mAdapterLeft);
            }
        }
    }

    public void setAdapterRight(RecyclerView.Adapter adapter) {
        mAdapterRight = adapter;
        // Mirrors setAdapterLeft: the adapter is shown only while the right side is selected and
        // the view exists.
        if (isRight() && mRecycler != null) {
            if (mAdapterRight.getItemCount() == 0) {
                noResult.setVisibility(View.VISIBLE);
                mRecycler.setVisibility(View.GONE);
            } else {
                noResult.setVisibility(View.GONE);
                mRecycler.setVisibility(View.VISIBLE);
                mRecycler.setAdapter(mAdapterRight);
            }
        }
    }

    public abstract String getTitle();

    public abstract void onLeft();

    public abstract void onRight();

    public abstract String getCategoryLeft();

    public abstract String getCategoryRight();

    public abstract String nothingToShow();

    /**
     * Null-safe: false until a side has been chosen.
     */
    public boolean isLeft() {
        return mTabSelected != null && mTabSelected;
    }

    public boolean isRight() {
        return mTabSelected != null && !mTabSelected;
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_toggleadapter;
    }
}
