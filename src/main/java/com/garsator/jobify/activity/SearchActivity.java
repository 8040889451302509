/*
 * Hosts the skills search fragment, built from the query and category id carried in the intent. It
 * answers the fragment's category lookups from two maps that CategoryActivity.build fills.
 * goProfile ends the activity with a result flag asking the caller to show the profile.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.fragment.FragmentSkills;
import com.garsator.jobify.response.ResponseCategory;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends ContainerActivity implements FragmentSkills.OnFragmentInteractionListener {

    private static final String EXTRA_QUERY = "query";
    private static final String EXTRA_CATEGORY = "cat";

    /**
     * Both maps are keyed by category id and filled by CategoryActivity.build: this one maps an id
     * to its category, the next maps an id to its child categories.
     */
    private HashMap<Integer, ResponseCategory> mCategory = new HashMap<>();
    private HashMap<Integer, List<ResponseCategory>> mCategories = new HashMap<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Fragment getFragment() {
        // The category id is -1 when the extra is absent, which the lookups below treat as no
        // category.
        return FragmentSkills.newInstance(getIntent().getStringExtra(EXTRA_QUERY), getIntent().getIntExtra(EXTRA_CATEGORY, -1));
    }

    public static Intent getIntent(final Context context, final String query, int categoryId) {
        final Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(EXTRA_QUERY, query);
        intent.putExtra(EXTRA_CATEGORY, categoryId);
        return intent;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public String getEmpty() {
        return " ";
    }

    @Override
    public void onMap(int image, ArrayList<ResponseJobWithCategoryIdProfile> responseArrayList) {

    }

    @Override
    public void goProfile() {
        final Intent intent = new Intent();
        // The caller reads this boolean extra from the result.
        intent.putExtra("profile", true);
        setResult(RESULT_OK, intent);
        finish();
    }


    @Override
    public ResponseCategory getCategory(int id) {
        // A value of -1 means no category, so null is returned without building the maps.
        if (id == -1) return null;
        // Build is run on every lookup with both maps and the "categories" key before reading the
        // map.
        CategoryActivity.build(id, mCategory, mCategories, "categories");
        return mCategory.get(id);
    }

    @Override
    public List<ResponseCategory> getChildren(int id) {
        if (id == -1) return null;
        CategoryActivity.build(id, mCategory, mCategories, "categories");
        return mCategories.get(id);
    }
}
