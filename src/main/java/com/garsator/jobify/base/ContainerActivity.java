package com.garsator.jobify.base;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.approteam.Jobify.R;

/**
 * An activity that shows one fragment in R.id.fragment_container. The first fragment comes from
 * getFragment and is added only on first creation; after recreation the fragment manager restores
 * whatever the container held. Later steps replace the container's fragment.
 */
public abstract class ContainerActivity extends JobifyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, getFragment()).commit();
        }
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_container;
    }

    /**
     * The fragment shown when the activity starts.
     */
    public abstract Fragment getFragment();
}
