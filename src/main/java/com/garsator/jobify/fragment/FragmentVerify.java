/*
 * Collects a verification code and hands it to the host activity through onVerify, together with
 * an id, a value and a type kept in the arguments. One factory stores id, value and type for a
 * given check. The other sets the button and message text and fills id, value and type with "0"
 * and empty strings. A blank code shows a toast instead of calling the host.
 */
package com.garsator.jobify.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.approteam.Jobify.R;
import com.garsator.jobify.base.JobifyFragment;

/**
 * Use the {@link FragmentVerify#newInstance} factory methods to
 * create an instance of this fragment.
 */
public class FragmentVerify extends JobifyFragment {
    private static final String ARG_VALUE = "param_value";
    private static final String ARG_BUTTON = "param_button";
    private static final String ARG_MESSAGE = "param_message";
    private static final String ARG_ID = "param_id";
    private static final String ARG_TYPE = "param_type";

    private EditText mInputVerificationCode;

    private OnFragmentInteractionListener mListener;

    /**
     * No button or message text is stored, so onViewCreated keeps the layout's own texts.
     */
    public static FragmentVerify newInstance(String value, String byid, String type) {
        FragmentVerify fragment = new FragmentVerify();
        Bundle args = new Bundle();
        args.putString(ARG_VALUE, value);
        args.putString(ARG_ID, byid);
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The id becomes "0" and the value and type become empty strings, so onVerify still gets
     * non-null strings.
     */
    public static FragmentVerify newInstance(String message, String button) {
        FragmentVerify fragment = new FragmentVerify();
        Bundle args = new Bundle();
        args.putString(ARG_BUTTON, button);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_VALUE, "");
        args.putString(ARG_ID, "0");
        args.putString(ARG_TYPE, "");
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentVerify() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only keys that were stored are applied; the three-argument factory leaves both absent.
        if (getArguments() != null && getArguments().containsKey(ARG_BUTTON)) {
            ((Button)view.findViewById(R.id.buttonverify)).setText(getArguments().getString(ARG_BUTTON));
        }
        if (getArguments() != null && getArguments().containsKey(ARG_MESSAGE)) {
            ((TextView)view.findViewById(R.id.text)).setText(getArguments().getString(ARG_MESSAGE));
        }
        mInputVerificationCode = view.findViewById(R.id.inputverificationcode);
        view.findViewById(R.id.buttonverify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming is used only for the emptiness check; the code is passed untrimmed, so
                // " 1234 " goes through with its spaces.
                if (mInputVerificationCode.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getContext(), R.string.fill_missing_data, Toast.LENGTH_SHORT).show();
                } else {
                    // The argument order follows the interface: id first, then value, typed code,
                    // type.
                    mListener.onVerify(getArguments().getString(ARG_ID),
                            getArguments().getString(ARG_VALUE),
                            mInputVerificationCode.getText().toString(),
                            getArguments().getString(ARG_TYPE));
                }

            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host without the interface fails here at attach time rather than when the button is
        // clicked.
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
        // Dropped on detach so the fragment holds no reference to the old host.
        mListener = null;
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_verify;
    }

    public interface OnFragmentInteractionListener {
        /**
         * Receives the stored id and value, the typed code and the stored type; from the message
         * factory these are "0", empty, the code and empty.
         */
        void onVerify(String byid, String value, String verificationCode, String type);
    }
}
