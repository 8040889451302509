/*
 * Inflates a layout chosen by a subclass without attaching it to the container. showLoader and
 * hideLoader are empty hooks for subclasses to override.
 */
package com.garsator.jobify.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class JobifyBaseFragment extends Fragment {

    public void showLoader() {

    }

    public void hideLoader() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentView(savedInstanceState), container, false);
    }

    protected abstract int getContentView(Bundle savedInstanceState);
}
