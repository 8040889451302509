package com.garsator.jobify.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.approteam.Jobify.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garsator.android.utils.L;
import com.garsator.jobify.base.JobifyFragment;

import java.util.Arrays;

/**
 * Login page: log in with Facebook, or go on to the Jobify (phone / email) signup. The host does
 * the server login in both cases.
 */
public class FragmentLogin extends JobifyFragment {

    private OnFragmentInteractionListener mListener;
    private CallbackManager mCallbackManager;

    public FragmentLogin() {
        // Required empty public constructor
    }

    public static FragmentLogin newInstance() {
        FragmentLogin fragment = new FragmentLogin();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on creation so a result that arrives after the fragment was recreated still
        // reaches the host.
        mCallbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookLoginCallback(this) {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (mListener != null) {
                    mListener.onLoginFacebook(loginResult);
                }
            }
        });
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_login;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.button_facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginManager.getInstance().logInWithReadPermissions(FragmentLogin.this, Arrays.asList("public_profile", "email"));
            }
        });

        view.findViewById(R.id.button_jobify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onLoginJobify();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login activity was started from this fragment, so its result comes here.
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        LoginManager.getInstance().unregisterCallback(mCallbackManager);
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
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

    /**
     * The Facebook login callback of the login fragments (this one and FragmentMigration): a
     * cancel is only logged, an error tells the user; the success is the fragment's own.
     */
    abstract static class FacebookLoginCallback implements FacebookCallback<LoginResult> {
        private final Fragment mFragment;

        FacebookLoginCallback(Fragment fragment) {
            mFragment = fragment;
        }

        @Override
        public void onCancel() {
            L.d("fblogin", "facebook login canceled");
        }

        @Override
        public void onError(FacebookException error) {
            L.d("fblogin", "facebook login failed: " + error.getMessage());
            if (mFragment.getContext() != null) {
                Toast.makeText(mFragment.getContext(), R.string.error_general, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public interface OnFragmentInteractionListener {
        void onLoginFacebook(LoginResult loginResult);

        void onLoginJobify();
    }
}
