/*
 * Runs sign-in by swapping login, signup and verify fragments in one container and turning each
 * finished check into a stored session. FragmentLogin is shown first; from there the user logs in
 * with Facebook or moves to signup, where an email goes to Jobify.registerEmail and a phone number
 * goes to FireBaseAuth. FireBaseAuth reports back through onCodeSent, which opens the verify
 * screen, and onCompletion, which exchanges the phone and token for a session. Each session answer
 * is stored with Session.get().login in onBackground, then onForeground opens NewUserActivity or
 * MainActivity and finishes this screen.
 */
package com.garsator.jobify.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.widget.Toast;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.garsator.android.utils.L;
import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.fragment.FragmentLogin;
import com.garsator.jobify.fragment.FragmentSignup;
import com.garsator.jobify.fragment.FragmentVerify;
import com.garsator.jobify.response.ResponseRegisterEmail;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.session.Session;
import com.garsator.jobify.utils.FireBaseAuth;
import com.garsator.jobify.utils.FireBaseAuthDelegate;

public class LoginActivity
        extends ContainerActivity
        implements FragmentLogin.OnFragmentInteractionListener,
        FragmentSignup.OnFragmentInteractionListener,
        FragmentVerify.OnFragmentInteractionListener, FireBaseAuthDelegate {

    /**
     * Created in onCreate with this activity as its delegate; the phone steps in onSignup and
     * onVerify use it, so they rely on onCreate having run.
     */
    FireBaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = new FireBaseAuth(this, this);
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_container;
    }

    @Override
    public Fragment getFragment() {
        return FragmentLogin.newInstance();
    }

    @Override
    public void onLoginFacebook(LoginResult loginResult) {

        // The token is read from AccessToken.getCurrentAccessToken rather than from loginResult.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        L.v("monro", accessToken.getToken());
        // An expired token sends no request; the user stays on this screen with only a log line.
        if(!accessToken.isExpired()) {
            L.v("monro", accessToken.getToken());
            Jobify.fbLogin(accessToken.getToken())
                    .setListener(new RequestListener<ResponseSession>(this) {

                        @Override
                        public void onBackground(ResponseSession response) {
                            super.onBackground(response);
                            // Runs before onForeground, so the session is stored before the next
                            // activity starts.
                            Session.get().login(response);
                        }

                        @Override
                        public void onForeground(ResponseSession response) {
                            super.onForeground(response);
                            Intent intent;
                            // The server's isNewUser flag decides between the new-user setup flow
                            // and the main screen.
                            if (response.isNewUser())
                                intent = NewUserActivity.getIntent(LoginActivity.this);
                            else
                                intent = new Intent(LoginActivity.this, MainActivity.class);

                            startActivity(intent);
                            finish();
                        }
                    })
                    .run();
        }
        else{
            Log.v("hajar", "token expired");
        }

    }

    @Override
    public void onLoginJobify() {
        Amplitude.getInstance().logEvent("LOGIN_SIGNUP");
        // Added to the back stack so Back returns to the login fragment instead of closing the
        // activity.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, FragmentSignup.newInstance())
                .addToBackStack(null)
                .commit();
    }

    @Override
    public void onSignup(String email, String countryCode, String phone) {

        // Exactly one of email and phone must be filled; both filled and both empty each end with
        // a toast and no request.
        if(email.isEmpty() && !phone.isEmpty()){
            Amplitude.getInstance().logEvent("LOGIN_PHONE");
            // Country code and number are joined with no separator before the phone check starts.
            mAuth.startPhoneNumberVerification(countryCode + phone);
        } else if(!email.isEmpty() && phone.isEmpty()){
            Amplitude.getInstance().logEvent("LOGIN_EMAIL");

            Jobify.registerEmail(email)
                    .setListener(new RequestListener<ResponseRegisterEmail>(this){

                        @Override
                        public void onForeground(ResponseRegisterEmail response) {
                            super.onForeground(response);

                            String contact = response.getEmail();
                            int verificationId = response.getVerificationId();

                            getSupportFragmentManager()
                                    .beginTransaction()
                                    .replace(R.id.fragment_container, FragmentVerify.newInstance(contact, verificationId + "", "email"))
                                    .addToBackStack(null)
                                    .commit();
                        }

                    }).run();

        } else if(!email.isEmpty() && !phone.isEmpty()){
            Amplitude.getInstance().logEvent("LOGIN_EMAIL_PHONE");
            Toast.makeText(this, R.string.phone_or_email, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.enter_phone_or_email, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onVerify(String verificationId, String contact, String code, String contactType) {

        // contactType comes from the verify fragment and is either "email" or "phone"; any other
        // value does nothing.
        if("email".equals(contactType)){
            // The verification id must be a whole number and the code digits only, as both are
            // parsed here before the request is built.
            Jobify.verifyEmail(contact, Long.valueOf(verificationId), Integer.parseInt(code))
                    .setListener(new RequestListener<ResponseSession>(this){

                        @Override
                        public void onBackground(ResponseSession response) {
                            super.onBackground(response);
                            Session.get().login(response);
                        }

                        @Override
                        public void onForeground(ResponseSession response) {
                            super.onForeground(response);

                            Intent intent;
                            if (response.isNewUser())
                                intent = NewUserActivity.getIntent(LoginActivity.this);
                            else
                                intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }).run();
        } else if("phone".equals(contactType)){
            // Only the code is passed; FireBaseAuth is handed neither the verification id nor the
            // contact here.
            mAuth.verifyPhoneNumberWithCode(code);
        }

    }

    @Override
    public void onCompletion(String phone, String token) {
            // Ends the phone flow the same way as the email flow: store the session, then route by
            // isNewUser.
            Jobify.verifyPhoneFireBase(phone, token)
                    .setListener(new RequestListener<ResponseSession>(this){

                        @Override
                        public void onBackground(ResponseSession response) {
                            super.onBackground(response);
                            Session.get().login(response);
                        }

                        @Override
                        public void onForeground(ResponseSession response) {
                            super.onForeground(response);

                            Intent intent;
                            if (response.isNewUser())
                                intent = NewUserActivity.getIntent(LoginActivity.this);
                            else
                                intent = new Intent(LoginActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        }

                    }).run();
    }

    @Override
    public void onCodeSent(String verificationId, String phone) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fragment_container, FragmentVerify.newInstance(phone, verificationId, "phone"))
                .addToBackStack(null)
                .commit();
    }
}
