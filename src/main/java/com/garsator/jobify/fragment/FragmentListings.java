/*
 * Shows the root categories as a grid of tappable icons, together with a search field. Categories
 * come from the Cacher entry named by getCacheIndex(). With nothing cached, the request result is
 * stored and drawn. With a cached copy, that copy is drawn while the request refreshes the cache,
 * and the grid is redrawn only when the version changes. The empty-category text from responses is
 * kept in noResult, saved across recreation and passed on when a category opens CategoryActivity.
 * Submitting non-blank search text opens SearchActivity, and the back key clears a non-empty field
 * before it closes the activity.
 */
package com.garsator.jobify.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.garsator.android.cache.Cacher;
import com.garsator.android.cache.Policy;
import com.garsator.android.comm.Request;
import com.garsator.android.widget.CircularIconView;
import com.garsator.jobify.activity.CategoryActivity;
import com.garsator.jobify.activity.SearchActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.response.ResponseCategories;
import com.garsator.jobify.response.ResponseCategory;
import com.garsator.jobify.widget.EditTextBackEvent;

import java.util.ArrayList;
import java.util.List;

public class FragmentListings extends JobifyFragment implements EditTextBackEvent.EditTextImeBackListener {

    /**
     * Cached response read in onViewCreated; the refresh listener compares its version with the
     * new response's.
     */
    protected ResponseCategories categories;
/**
 * Stays null when the layout has no search_button, and onResume then sets up no back-key handling.
 */
public EditTextBackEvent mSearch;
    /**
     * Empty-category text from the last response, saved under emptycat so it survives recreation.
     */
    String noResult;

    public static FragmentListings newInstance() {
        FragmentListings fragment = new FragmentListings();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            noResult = savedInstanceState.getString("emptycat");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("emptycat", noResult);
    }

    /**
     * Overridable together with getCacheIndex, so a subclass can load another category list under
     * its own cache entry.
     */
    protected Request<ResponseCategories> getRequest() {
        return Jobify.getTasksCategories();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final LinearLayout main = view.findViewById(R.id.llcategories);
        mSearch = view.findViewById(R.id.search_button);

        // A null result means nothing usable is cached under the index and selects the
        // request-and-draw branch. Otherwise the cached copy is drawn and then refreshed.
        categories = Cacher.get().getSerializable(getCacheIndex(), Policy.Factory.AlwaysUseCache());
        if (categories == null) {
            getRequest().setListener(new RequestListener<ResponseCategories>(this) {

                @Override
                public void onBackground(ResponseCategories response) {
                    super.onBackground(response);
                    // Each fresh response replaces the cached copy under the same index, so the
                    // next onViewCreated starts from it.
                    Cacher.get().setSerializable(getCacheIndex(), response);
                }

                @Override
                public void onForeground(ResponseCategories response) {
                    super.onForeground(response);
                    noResult = response.getEmptyCategory();
                    showCategories(response.getCategories(), main);
                }

            }).run();


        } else {

            // Show the cached categories now and redraw if the server has a newer version
            getRequest().setListener(new RequestListener<ResponseCategories>(this) {

                // Set in onBackground and read in onForeground. A response with the same version
                // leaves the drawn grid untouched.
                boolean redraw = false;

                @Override
                public void onBackground(ResponseCategories response) {
                    super.onBackground(response);
                    Cacher.get().setSerializable(getCacheIndex(), response);
                    // Example: cached version 3 and server version 4 set redraw, while 3 and 3
                    // leave it false.
                    if (response.getVersion() != categories.getVersion()){
                        redraw = true;
                    }
                }

                @Override
                public void onStart(Request request) {}

                @Override
                public void onForeground(ResponseCategories response) {
                    super.onForeground(response);

                    // The old text is kept whenever the response has none.
                    if (response != null && response.getEmptyCategory() != null)
                        noResult = response.getEmptyCategory();

                    if (redraw && response.getCategories() != null)
                        showCategories(response.getCategories(), main);
                }


                @Override
                public void onError(Request request, Exception e) {
                }

            }).run();

            showCategories(categories.getCategories(), main);
        }


        // Search wiring applies only to layouts that contain search_button.
        if(view.findViewById(R.id.search_button) !=null) {
            ((EditTextBackEvent) view.findViewById(R.id.search_button)).setOnEditTextImeBackListener(
                new EditTextBackEvent.EditTextImeBackListener() {
                    @Override
                    public void onImeBack(EditTextBackEvent editTextBackEvent) {
                        // Sets a single space rather than clearing the field. trim() makes it
                        // count as blank for the editor action, but the back-key check in onResume
                        // does not see it as empty.
                        editTextBackEvent.setText(" ");
                    }
                });

            ((EditTextBackEvent) view.findViewById(R.id.search_button)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Blank text (empty or only spaces) shows a toast and returns false, leaving
                    // the action unconsumed. Any other text starts SearchActivity with the
                    // untrimmed text and -1.
                    if (!v.getText().toString().trim().isEmpty()) {
                        startActivity(SearchActivity.getIntent(getActivity(), v.getText().toString(), -1));
                    } else {
                        Toast.makeText(getActivity(), R.string.fill_missing_data, Toast.LENGTH_SHORT).show();
                        return false;
                    }
                    return true;
                }
            });
        }
    }

    protected String getNoresultString() {
        return noResult;
    }

    /**
     * Clears the layout first, so a redraw replaces the earlier grid, and places only root
     * categories. Example with five roots: indices 0 and 1 share the first row, 2 gets its own
     * centered row, and 3 and 4 share a third row. Every row has zero height and weight 1, so the
     * rows split the container's height, and the items in a shared row split its width.
     */
    private void showCategories(List<ResponseCategory> list, LinearLayout layout) {
        layout.removeAllViews();
        List<ResponseCategory> roots = new ArrayList<>();
        for (ResponseCategory category : list) {
            if (category.getCategoryInfo().isRoot()) {
                roots.add(category);
            }
        }

        // Two categories share a row, every third one gets a centered row of its own
        LinearLayout row = null;
        for (int i = 0; i < roots.size(); i++) {
            int column = i % 3;
            if (column == 0) {
                row = new LinearLayout(layout.getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                params.weight = 1.0f;
                params.gravity = Gravity.CENTER_VERTICAL;
                layout.addView(row, params);
            }
            // Only column 2, the third of each group of three, reaches this branch.
            if (column != 0 && column != 1) {
                RelativeLayout single = new RelativeLayout(layout.getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
                params.weight = 1.0f;
                layout.addView(single, params);
                View item = getView(roots.get(i), single);
                RelativeLayout.LayoutParams itemParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                itemParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                single.addView(item, itemParams);
            } else {
                View item = getView(roots.get(i), row);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                row.addView(item, params);
            }
        }
    }

    /**
     * Inflated with attachToRoot false, so the caller adds it with its own layout params. The
     * background value is used as hex digits without the leading #, and Color.parseColor throws
     * IllegalArgumentException if the result is not a valid colour.
     */
    private View getView(final ResponseCategory category, ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_category, parent, false);
        ((TextView) view.findViewById(R.id.text)).setText(category.getCategoryInfo().getLabel());
        ((CircularIconView) view.findViewById(R.id.image)).setState(true);
        ((CircularIconView) view.findViewById(R.id.image))
                .setBackgroundColor(Color.parseColor("#" + category.getCategoryInfo().getBackground()));
        // The icon is loaded into the same CircularIconView whose background was just set.
        Glide.with(parent.getContext()).load(category.getCategoryInfo().getIcon())
                .into((ImageView) view.findViewById(R.id.image));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategory(category);
            }
        });
        return view;
    }

    /**
     * Opens CategoryActivity with the category, the empty-category text and the cache index that
     * the list uses.
     */
    public void onCategory(ResponseCategory category) {
        startActivity(CategoryActivity.getIntent(getContext(), category, getNoresultString(), getCacheIndex()));
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_listings;
    }

    protected String getCacheIndex() {
        return "categories";
    }




    @Override
    public void onImeBack(EditTextBackEvent editTextBackEvent) {
        editTextBackEvent.setText(" ");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getView() == null) {
            return;
        }

        if(mSearch != null) {
            // The root view has to be focusable in touch mode and focused to receive key events
            // through its OnKeyListener.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    // Acting only on ACTION_UP handles each back press once. Example: after the
                    // keyboard's back has put a space in the field, the first back press sets it
                    // to empty and the second finishes the activity.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        if (mSearch.getText().toString().isEmpty())
                            getActivity().finish();
                        else
                            mSearch.setText("");
                        return true;
                    }
                    return false;
                }
            });
        }
    }
}
