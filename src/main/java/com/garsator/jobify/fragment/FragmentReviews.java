/*
 * Shows a user's reviews as a paged list. A LoadMoreAdapter wraps a RatingsAdapter and asks for
 * each page through onLoadMore, which calls Jobify.getUserReviews with the host profile's user id.
 * In the background, the first user of each returned task is collected; on the foreground, that
 * list is handed to the adapter together with whether more pages remain. The adapter is built once
 * and kept across view rebuilds, and onDestroyView detaches it from the RecyclerView. The host
 * activity must implement OnFragmentInteractionListener.
 */
package com.garsator.jobify.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.android.comm.Request;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.adapter.RatingsAdapter;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseProfileFinal;
import com.garsator.jobify.response.ResponseRatings;
import com.garsator.jobify.response.ResponseRatingsUser;

import java.util.ArrayList;
import java.util.List;

public class FragmentReviews extends JobifyFragment implements RatingsAdapter.Listener {


    /**
     * Created once in onViewCreated, using savedInstanceState and the key "ratings", then reused
     * each time the view is rebuilt.
     */
    private LoadMoreAdapter<ResponseRatingsUser> mRatingAdapter;
    private OnFragmentInteractionListener mListener;

    public static FragmentReviews newInstance() {
        return new FragmentReviews();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView recycler = view.findViewById(R.id.recycler);
        if (mRatingAdapter == null) {
            mRatingAdapter = new LoadMoreAdapter<>(savedInstanceState, new RatingsAdapter(this, getContext()), new LoadMoreAdapter.LoaderMore<ResponseRatingsUser>() {
                @Override
                public void onLoadMore(final LoadMoreAdapter<ResponseRatingsUser> adapter, final int page, ArrayList<ResponseRatingsUser> objects) {
                    // page comes from the adapter, and the user id is read from the host at load
                    // time.
                    Jobify.getUserReviews(page, mListener.getProfileFinal().getUserId())
                            .setListener(new RequestListener<ResponseRatings>(FragmentReviews.this) {
                                @Override
                                public void onError(Request request, Exception ex) {
                                    super.onError(request, ex);
                                    // Both the exception path and handleError report the failed
                                    // load to the adapter.
                                    adapter.onFailLoad();
                                }

                                @Override
                                public void onBackground(ResponseRatings response) {
                                    super.onBackground(response);
                                    // Filled on the background callback and read in onForeground.
                                    // Each response gets a new list holding the first user of
                                    // every task, in task order.
                                    ratings = new ArrayList<>();
                                    for (int i = 0; i < response.getTasks().size(); i++)
                                        ratings.add(response.getTasks().get(i).getUsers().get(0));
                                }

                                List<ResponseRatingsUser> ratings;

                                @Override
                                public void handleError() {
                                    super.handleError();
                                    adapter.onFailLoad();
                                }

                                @Override
                                public void onForeground(ResponseRatings response) {
                                    super.onForeground(response);
                                    // The last argument tells the adapter whether to ask for
                                    // another page; it is false once the response marks the last
                                    // page.
                                    adapter.onDoneLoad(ratings,
                                            page, !response.isLastpage());
                                }
                            }).run();

                }
            }, "ratings", true);

        }

        recycler.setLayoutManager(new LinearLayoutManager(getContext()));
        recycler.setAdapter(mRatingAdapter);

    }

    @Override
    public void onDestroyView() {
        // The kept adapter lets go of this view's list, so the list does not outlive its view.
        ((RecyclerView) getView().findViewById(R.id.recycler)).setAdapter(null);
        super.onDestroyView();
    }

    @Override
    protected int getContentView(Bundle arguments) {
        return R.layout.fragment_reviews;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must provide the profile whose reviews are loaded, so any other context throws.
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
        ResponseProfileFinal getProfileFinal();
    }
}
