/*
 * Shows the listings that MainActivity.onMap sends in the "list" extra on a map page, which
 * ContainerActivity obtains from getFragment.
 */
package com.garsator.jobify.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.fragment.FragmentSkillsSearchMap;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;

import java.util.ArrayList;

public class MapActivity extends ContainerActivity {

    ArrayList<ResponseJobWithCategoryIdProfile> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Fragment getFragment() {
        return FragmentSkillsSearchMap.newInstance((ArrayList<ResponseJobWithCategoryIdProfile>) getIntent().getSerializableExtra("list"));
    }

    /**
     * Finishes with RESULT_OK and "profile" true, which MainActivity turns into its profile page
     * under request code 200.
     */
    public void getProfile() {
        Intent intent = new Intent();
        intent.putExtra("profile", true);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
