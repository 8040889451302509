/*
 * Shows the first step of an account migration and hands the user's proof back to the host
 * activity, which must implement OnFragmentInteractionListener. onAttach stores the host before
 * onViewCreated reads the migration start from it, so the attach must come first. onCreate
 * registers a Facebook callback on the shared LoginManager; onActivityResult forwards results to
 * it; onDestroy unregisters it. A successful Facebook login goes to onLoginFacebook, and the
 * continue button goes to onLoginJobify.
 */
package com.garsator.jobify.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.approteam.Jobify.R;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.response.ResponseMigrationStart;

import java.util.Arrays;

/**
 * First step of an account migration. Shows the server's message for the old account and lets the
 * user prove it: with Facebook when the server allows it, or with a value sent through the
 * button. When the server requires a login the value is typed by the user (prefilled with the
 * server's value); otherwise the server's value is sent as it is.
 */
public class FragmentMigration extends JobifyFragment {

    /**
     * Set in onAttach and cleared in onDetach; only the Facebook success path checks it for null,
     * because that result can arrive after the fragment is detached.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Created in onCreate and unregistered in onDestroy, so the LoginManager singleton stops
     * calling into a destroyed fragment.
     */
    private CallbackManager mCallbackManager;
    /**
     * Kept as a field because the click listener reads the typed text only when the button is
     * pressed.
     */
    private EditText mInput;

    public FragmentMigration() {
        // Required empty public constructor
    }

    public static FragmentMigration newInstance() {
        FragmentMigration fragment = new FragmentMigration();
        // The bundle is empty; everything the screen shows comes from the listener's getStart.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallbackManager = CallbackManager.Factory.create();
        // Only onSuccess is overridden here; every other login outcome is handled by
        // FragmentLogin.FacebookLoginCallback.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FragmentLogin.FacebookLoginCallback(this) {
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
        return R.layout.fragment_migration;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on onAttach having set mListener and on getStart returning a non-null start.
        final ResponseMigrationStart start = mListener.getStart();

        ((TextView) view.findViewById(R.id.textmessage)).setText(start.getMessage());

        mInput = view.findViewById(R.id.inputvalue);
        // The typed value survives recreation through the EditText's own state.
        if (savedInstanceState == null) {
            // The prefill runs only on first creation, so it does not overwrite text the user
            // typed before a recreation.
            mInput.setText(start.getValue());
        }
        // When no login is required the field is hidden, and the click sends the server's value
        // instead of the text.
        mInput.setVisibility(start.isRequiresLogin() ? View.VISIBLE : View.GONE);

        Button button = view.findViewById(R.id.buttoncontinue);
        if (start.getButton() != null) {
            button.setText(start.getButton());
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For example, with a login required the typed "  abc " becomes "abc"; otherwise
                // the server's value is used, which may be null.
                String value = start.isRequiresLogin() ? mInput.getText().toString().trim() : start.getValue();
                // Null, empty or whitespace-only input stops here with a toast, and nothing is
                // sent.
                if (value == null || value.isEmpty()) {
                    Toast.makeText(getContext(), R.string.fill_missing_data, Toast.LENGTH_SHORT).show();
                    return;
                }
                hideKeyboard(getActivity());
                mListener.onLoginJobify(value);
            }
        });

        View facebook = view.findViewById(R.id.button_facebook);
        facebook.setVisibility(start.isAllowFacebook() ? View.VISIBLE : View.GONE);
        facebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing the fragment makes the login result come back to this fragment's
                // onActivityResult.
                LoginManager.getInstance().logInWithReadPermissions(FragmentMigration.this, Arrays.asList("public_profile", "email"));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The CallbackManager routes the result to the callback registered in onCreate.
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
        // A host that does not implement the listener fails immediately instead of failing later
        // in onViewCreated.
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

    public interface OnFragmentInteractionListener {
        void onLoginFacebook(LoginResult loginResult);

        ResponseMigrationStart getStart();

        void onLoginJobify(String code);
    }
}
