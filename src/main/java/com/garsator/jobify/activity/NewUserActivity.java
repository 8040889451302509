/*
 * Hosts FragmentNewUser, the account-completion screen that MigrationActivity opens through
 * getIntent for new users.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.fragment.FragmentNewUser;

public class NewUserActivity extends ContainerActivity implements FragmentNewUser.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the event only on first creation, not when recreated from saved state.
        if(savedInstanceState == null){
            Amplitude.getInstance().logEvent("PROFILE_DETAILS");
        }
    }

    @Override
    public Fragment getFragment() {
        return FragmentNewUser.newInstance();
    }

    public static Intent getIntent(Context c){
        return new Intent(c, NewUserActivity.class);
    }

}
