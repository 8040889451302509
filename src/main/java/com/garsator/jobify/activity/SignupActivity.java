/*
 * Signs a user in by email or by phone, swapping fragments in one container. FragmentSignup must
 * get exactly one of the two. Email is registered with the server and then verified by code. A
 * phone number goes to FireBaseAuth: its onCodeSent shows the code screen, and after the code is
 * checked its onCompletion sends the phone and token to the server. Both paths log the session in
 * on the background thread, then clear the task and open NewUserActivity or MainActivity.
 */
package com.garsator.jobify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.fragment.FragmentSignup;
import com.garsator.jobify.fragment.FragmentVerify;
import com.garsator.jobify.response.ResponseRegisterEmail;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.session.Session;
import com.garsator.jobify.utils.FireBaseAuth;
import com.garsator.jobify.utils.FireBaseAuthDelegate;

public class SignupActivity extends JobifyActivity implements FragmentSignup.OnFragmentInteractionListener, FragmentVerify.OnFragmentInteractionListener, FireBaseAuthDelegate {

    FireBaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is also the FireBaseAuthDelegate that the phone flow's onCodeSent and
        // onCompletion callbacks rely on.
        mAuth = new FireBaseAuth(this,this);
        Log.v("APPLOG","SignupActivity onCreate");
        // The first fragment is added only on a fresh start. After recreation the fragment manager
        // restores it, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, FragmentSignup.newInstance())
                    .commit();
        }
    }

    @Override
    public void onSignup(final String mail, String countryCode, final String phone) {
        // Phone only starts phone verification, and the country code and number are joined with no
        // separator. Email only registers the email. Both filled, or both empty, just show a
        // toast.
        if (mail.isEmpty() && !phone.isEmpty()) {
            Amplitude.getInstance().logEvent("LOGIN_PHONE");
            mAuth.startPhoneNumberVerification( countryCode + phone);
        } else if (!mail.isEmpty() && phone.isEmpty()) {
            Amplitude.getInstance().logEvent("LOGIN_EMAIL");
            Jobify.registerEmail(mail).setListener(new RequestListener<ResponseRegisterEmail>(this) {

                @Override
                public void onForeground(ResponseRegisterEmail result) {
                    super.onForeground(result);
                    String email = result.getEmail();
                    int verificationId = result.getVerificationId();
                    // The numeric verification id is passed as a string because FragmentVerify
                    // takes strings. The back stack entry lets Back return to the signup form.
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.fragment_container, FragmentVerify.newInstance(email, verificationId + "", "email"))
                            .addToBackStack(null).commit();
                }
            }).run();
        } else if (!mail.isEmpty() && !phone.isEmpty()) {
            Amplitude.getInstance().logEvent("LOGIN_EMAIL_PHONE");
            Toast.makeText(SignupActivity.this, R.string.phone_or_email, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(SignupActivity.this, R.string.enter_phone_or_email, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onVerify(String id, String email, String code,String type) {
        // The type is whatever FragmentVerify was created with, "email" or "phone". Any other
        // value does nothing.
        if("email".equals(type)) {
            // The id and code are parsed here, so non-numeric input throws NumberFormatException.
            Jobify.verifyEmail(
                    email, Long.valueOf(id), Integer.parseInt(code)
            ).setListener(new RequestListener<ResponseSession>(this) {

                @Override
                public void onBackground(ResponseSession result) {
                    super.onBackground(result);
                    // The login runs in onBackground, before onForeground starts the next screen,
                    // so the session is filled first.
                    Session.get().login(result);
                }

                @Override
                public void onForeground(ResponseSession result) {
                    super.onForeground(result);
                    Intent intent = result.isNewUser() ?
                            NewUserActivity.getIntent(SignupActivity.this) :
                            new Intent(SignupActivity.this, MainActivity.class);
                    // finishAffinity clears the signup screens from the task so Back does not
                    // return to them.
                    finishAffinity();
                    startActivity(intent);
                }

            }).run();
        }else if("phone".equals(type)){
            mAuth.verifyPhoneNumberWithCode(code);
        }
    }

    @Override
    public void onCompletion(String phone, String token) {

        // Reached after FireBaseAuth has confirmed the code. The server exchanges the phone and
        // token for a session, exactly as in the email flow.
        Jobify.verifyPhoneFireBase(phone,
                token
        ).setListener(new RequestListener<ResponseSession>(this) {

            @Override
            public void onBackground(ResponseSession result) {
                super.onBackground(result);
                Session.get().login(result);
            }

            @Override
            public void onForeground(ResponseSession result) {
                super.onForeground(result);
                Intent intent = result.isNewUser() ?
                        NewUserActivity.getIntent(SignupActivity.this) :
                        new Intent(SignupActivity.this, MainActivity.class);
                finishAffinity();
                startActivity(intent);
            }

        }).run();

    }

    @Override
    public void onCodeSent(String verificationId, String phone) {
        // The argument order differs from the email case: here the verification id comes first and
        // the phone second.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, FragmentVerify.newInstance(verificationId, phone , "phone"))
                .addToBackStack(null).commit();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_container;
    }
}
