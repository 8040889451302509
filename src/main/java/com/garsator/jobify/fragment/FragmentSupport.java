/*
 * Lets a user send a support message with an email, a title and a body, then closes the host
 * activity once the server replies with success. The email field is prefilled from the session
 * profile's connections when an email exists there. The host must implement
 * OnFragmentInteractionListener or onAttach throws.
 */
package com.garsator.jobify.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.approteam.Jobify.R;
import com.garsator.android.utils.L;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.session.Session;

public class FragmentSupport extends JobifyFragment {

    private OnFragmentInteractionListener mListener;
    EditText mInputEmail, mInputTitle, mInputMessage;

    public static FragmentSupport newInstance() {
        FragmentSupport fragment = new FragmentSupport();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentSupport() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInputEmail = view.findViewById(R.id.inputemail);

        // Needs a profile in the session; getProfile and getConnections are dereferenced directly
        // here and below.
        L.v("support", Session.get().getProfile().getFirstName());
        L.v("support", Session.get().getProfile().getConnections().toString());

        // Null means no email connection is stored; the field then keeps whatever the layout gives
        // it.
        String email = Session.get().getProfile().getConnections().getEmailIfExists();

        if(email != null){
            mInputEmail.setText(email);
        }

        mInputTitle = view.findViewById(R.id.inputtitle);
        mInputMessage = view.findViewById(R.id.inputmessage);
        view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the three fields' current text in one request. The listener takes the host
                // cast to JobifyActivity, so the host must be one.
                Jobify.support(mInputEmail.getText().toString(),
                        mInputTitle.getText().toString(),
                        mInputMessage.getText().toString()
                ).setListener(new RequestListener<Response>((JobifyActivity)getActivity()) {
                    @Override
                    public void onBackground(Response response) {
                        super.onBackground(response);
                    }

                    @Override
                    public void onForeground(Response response) {
                        super.onForeground(response);
                        // On success the whole host activity is closed, not only this fragment.
                        getActivity().finish();
                    }
                }).run();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The interface is empty, yet attaching to any Context that lacks it throws.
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

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_support;
    }

    /**
     * Has no methods; only its presence on the host is checked.
     */
    public interface OnFragmentInteractionListener {
    }
}
