/*
 * Hosts FragmentFavorites in the container and logs FAVORITES only on first creation, so a
 * recreation does not count the visit twice.
 */
package com.garsator.jobify.activity;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.fragment.FragmentFavorites;

public class FavoritesActivity extends ContainerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null)
            Amplitude.getInstance().logEvent("FAVORITES");
    }

    @Override
    public Fragment getFragment() {
        return FragmentFavorites.newInstance();
    }
}
