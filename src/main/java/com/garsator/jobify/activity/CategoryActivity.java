/*
 * Navigates a category tree read from a cached ResponseCategories entry. It shows FragmentCategory
 * for categories that have children, FragmentSkills for leaf categories, and FragmentSkillsMap
 * when onMap is called. The static build method resolves a category id and its sorted children
 * from the cache entry named by the intent's EXTRA_CATEGORYS_CACHE_INDEX and stores them in
 * mCategory and mCategories. getFragment, getCategory, getChildren and onCategoryClick each call
 * build before reading the maps, so the maps fill lazily. Each later fragment replaces
 * fragment_container and is added to the back stack.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.garsator.android.cache.Cacher;
import com.garsator.android.cache.Policy;
import com.garsator.android.utils.L;
import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.fragment.FragmentCategory;
import com.garsator.jobify.fragment.FragmentSkills;
import com.garsator.jobify.fragment.FragmentSkillsMap;
import com.garsator.jobify.response.ResponseCategories;
import com.garsator.jobify.response.ResponseCategory;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class CategoryActivity extends ContainerActivity implements FragmentCategory.OnFragmentInteractionListener, FragmentSkills.OnFragmentInteractionListener {

    private static final String EXTRA_CATEGORY = "mCategory";
    public static final String EXTRA_CATEGORYS_CACHE_INDEX = "mCategoryCache";
    private static final String EXTRA_EMPTY_CATEGORY = "empty";

    /**
     * Empty-state text taken from the EXTRA_EMPTY_CATEGORY extra in getFragment and returned by
     * getEmpty; it stays null until getFragment runs.
     */
    String mEmpty;

    /**
     * Maps a category id to its ResponseCategory; only build writes to it.
     */
    private HashMap<Integer, ResponseCategory> mCategory = new HashMap<>();
    /**
     * Maps a category id to its children sorted by label; an empty list marks a leaf category.
     */
    private HashMap<Integer, List<ResponseCategory>> mCategories = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Finds the category with this id in the cached list and stores it, together with its
     * subcategories, in the given maps. Child ids go into a set, and every cached category whose
     * id is in that set is kept, so duplicate ids collapse. For example, subcategory ids [7, 3,
     * 7], with label "Plumbing" for 7 and "Carpentry" for 3, give [Carpentry, Plumbing]. The read
     * uses AlwaysUseCache, so the entry under index has to be stored already.
     */
    public static void build(int id, HashMap<Integer, ResponseCategory> categories, HashMap<Integer, List<ResponseCategory>> sub, String index) {
        // Both maps are written together at the end, so a hit here means sub already holds this id
        // as well.
        if (categories.containsKey(id)) return;
        L.v("dana", "CACHE:" + index);
        ResponseCategories storedCategories = Cacher.get().getSerializable(index, Policy.Factory.AlwaysUseCache());
        ResponseCategory category = null;
        // The first cached category whose id matches is used.
        for (ResponseCategory current : storedCategories.getCategories()) {
            if (current.getCategoryInfo().getId() == id) {
                category = current;
                break;
            }
        }
        HashSet<Integer> set = new HashSet<>();
        for (int subId : category.getSubCategoriesIds()) {
            set.add(subId);
        }
        // set.size() only sets the starting capacity; the list is shorter when some child ids have
        // no cached category.
        List<ResponseCategory> filteredCategories = new ArrayList<>(set.size());
        for (ResponseCategory current : storedCategories.getCategories()) {
            int currentId = current.getCategoryInfo().getId();
            if (set.contains(currentId)) {
                filteredCategories.add(current);
            }
        }
        Collections.sort(filteredCategories, new Comparator<ResponseCategory>() {
            @Override
            public int compare(ResponseCategory lhs, ResponseCategory rhs) {
                // String.compareTo orders labels by character code, so uppercase letters sort
                // before lowercase ones.
                return lhs.getCategoryInfo().getLabel().compareTo(rhs.getCategoryInfo().getLabel());
            }
        });
        categories.put(id, category);
        sub.put(id, filteredCategories);
    }

    /**
     * Reads the start category and the empty-state text from the intent, then picks the first
     * screen: a category with children opens FragmentCategory, and a leaf opens FragmentSkills.
     * Both branches log the same "CATEGORIES_<id>" event. An intent without EXTRA_CATEGORY uses id
     * 0.
     */
    @Override
    public Fragment getFragment() {
        int categoryId = getIntent().getIntExtra(EXTRA_CATEGORY, 0);
        mEmpty = getIntent().getStringExtra(EXTRA_EMPTY_CATEGORY);

        build(categoryId, mCategory, mCategories, getIntent().getStringExtra(EXTRA_CATEGORYS_CACHE_INDEX));
        if (!mCategories.get(categoryId).isEmpty()) {
            Amplitude.getInstance().logEvent("CATEGORIES_" + categoryId);
            return FragmentCategory.newInstance(categoryId, mEmpty);
        } else {
            Amplitude.getInstance().logEvent("CATEGORIES_" + categoryId);
            return FragmentSkills.newInstance(categoryId, mEmpty);
        }
    }

    /**
     * Only the category's id goes into the intent, so the receiving activity rebuilds the category
     * from the cache entry named by cache.
     */
    public static Intent getIntent(Context context, ResponseCategory category, String empty, String cache) {
        Intent intent = new Intent(context, CategoryActivity.class);
        L.v("dana", "PUTTING CACHE: " + cache);
        intent.putExtra(EXTRA_CATEGORYS_CACHE_INDEX, cache);
        intent.putExtra(EXTRA_CATEGORY, category.getCategoryInfo().getId());
        intent.putExtra(EXTRA_EMPTY_CATEGORY, empty);
        return intent;
    }

    @Override
    public ResponseCategory getCategory(int key) {
        // build runs first so that a key not yet seen is loaded from the cache before the map is
        // read.
        build(key, mCategory, mCategories, getIntent().getStringExtra(EXTRA_CATEGORYS_CACHE_INDEX));
        return mCategory.get(key);
    }

    @Override
    public List<ResponseCategory> getChildren(int key) {
        build(key, mCategory, mCategories, getIntent().getStringExtra(EXTRA_CATEGORYS_CACHE_INDEX));
        return mCategories.get(key);
    }

    @Override
    public void onCategoryClick(ResponseCategory category, String empty) {
        build(category.getCategoryInfo().getId(), mCategory, mCategories, getIntent().getStringExtra(EXTRA_CATEGORYS_CACHE_INDEX));
        if (!mCategories.get(category.getCategoryInfo().getId()).isEmpty()) {
            FragmentCategory fragmentCategory = FragmentCategory.newInstance(category.getCategoryInfo().getId(), empty);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragmentCategory).addToBackStack(null).commit();
        } else {
            onSubCategory(category, empty);
        }
    }

    @Override
    public void goProfile() {
        // Returns RESULT_OK with "profile" set to true and closes, leaving it to the caller to act
        // on the flag.
        Intent intent = new Intent();
        intent.putExtra("profile", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    protected void onSubCategory(ResponseCategory category, String empty) {
        // Unlike the leaf branch of getFragment, this also passes the category's background to
        // FragmentSkills.
        Fragment fragmentSkills = FragmentSkills.newInstance(category.getCategoryInfo().getId(),
                empty, category.getCategoryInfo().getBackground());
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                fragmentSkills).addToBackStack(null).commit();
    }

    @Override
    public void onMap(int id, ArrayList<ResponseJobWithCategoryIdProfile> list) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                FragmentSkillsMap.newInstance(id, list)).addToBackStack(null).commit();
    }

    @Override
    public String getEmpty() {
        return mEmpty;
    }
}
