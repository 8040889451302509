package com.garsator.jobify.activity;

import androidx.fragment.app.Fragment;

import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.fragment.FragmentSupport;

/**
 * Contact-support screen: hosts FragmentSupport, which sends the message and closes this activity.
 */
public class SupportActivity extends ContainerActivity implements FragmentSupport.OnFragmentInteractionListener {

    @Override
    public Fragment getFragment() {
        return FragmentSupport.newInstance();
    }
}
