/*
 * Runs the account-migration flow that starts from a ResponseMigrationStart passed in the
 * launching intent. FragmentMigration is shown first. The user continues either with the current
 * Facebook access token or with a typed code, and each path sends a migrationContinue request. A
 * response that carries a session logs the user in and moves on to NewUserActivity or
 * MainActivity; otherwise FragmentVerify is pushed. Its code is then sent with migrationFinalize.
 * That final call reads mContinue, so a continue request must have returned first.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.approteam.Jobify.R;
import com.facebook.AccessToken;
import com.facebook.login.LoginResult;
import com.garsator.android.utils.L;
import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.fragment.FragmentMigration;
import com.garsator.jobify.fragment.FragmentVerify;
import com.garsator.jobify.response.ResponseMigrationContinue;
import com.garsator.jobify.response.ResponseMigrationStart;
import com.garsator.jobify.response.ResponseSession;
import com.garsator.jobify.session.Session;

public class MigrationActivity extends ContainerActivity implements FragmentMigration.OnFragmentInteractionListener, FragmentVerify.OnFragmentInteractionListener {

    /**
     * Intent key for the start response; getIntent writes it and onCreate reads it back on every
     * creation, because the launching intent survives recreation.
     */
    private static final String EXTRA_START = "startm";
    /**
     * Start data whose migration id goes into every request here; FragmentMigration gets it
     * through getStart.
     */
    ResponseMigrationStart mStart;
    /**
     * Latest continue response, null until a continue request returns; onVerify takes its value
     * and verification id, and it is kept across recreation under "mContinue".
     */
    ResponseMigrationContinue mContinue;
    public static Intent getIntent(Context c, ResponseMigrationStart start){
        Intent i = new Intent(c, MigrationActivity.class);
        i.putExtra(EXTRA_START, start);
        return i;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStart = (ResponseMigrationStart) getIntent().getSerializableExtra(EXTRA_START);
        // Restoring it keeps a restored FragmentVerify usable, since onVerify dereferences
        // mContinue without a check.
        if(savedInstanceState != null && savedInstanceState.containsKey("mContinue")){
            mContinue = (ResponseMigrationContinue) savedInstanceState.getSerializable("mContinue");
        }
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_container;
    }

    @Override
    public Fragment getFragment() {
        // Only the opening screen; the continue callbacks later replace it with the verify screen.
        return FragmentMigration.newInstance();
    }


    @Override
    public void onLoginFacebook(LoginResult result) {
        // Uses the SDK's current token rather than anything from the LoginResult argument.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        L.v("monro", accessToken.getToken());
        // An expired token stops here with no request sent, so the screen stays as it is.
        if(accessToken.isExpired())return;
        L.v("monro", accessToken.getToken());
        // Tags the token as "facebook"; onLoginJobify sends the same request with a typed code
        // tagged "input".
        Jobify.migrationContinue(mStart.getMigrationId(), accessToken.getToken(), "facebook")
                .setListener(new RequestListener<ResponseMigrationContinue>(this){
                    @Override
                    public void onBackground(ResponseMigrationContinue response) {
                        // Logging in here, when the response carries a session, is what lets the
                        // isLoggedIn check in onForeground choose the next screen.
                        super.onBackground(response);
                        mContinue = response;
                        if(mContinue.getSessionResponse() != null) {
                            Session.get().login(mContinue.getSessionResponse());
                        }
                    }
                    @Override
                    public void onForeground(ResponseMigrationContinue response) {
                        super.onForeground(response);
                        // When logged in, new users go on to complete the account and others go to the
                        // main screen, and this activity finishes so Back does not return to it.
                        // Otherwise the verify screen is pushed onto the back stack.
                        if(Session.get().isLoggedIn()) {
                            Intent i;
                            if(response.getSessionResponse().isNewUser()) {
                                i = NewUserActivity.getIntent(MigrationActivity.this);
                            }else {
                                i = new Intent(MigrationActivity.this, MainActivity.class);
                            }
                            startActivity(i);
                            MigrationActivity.this.finish();
                        }else {
                            // FragmentVerify shows the message and button text from the response,
                            // and the back stack entry lets Back return to the migration screen.
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_container, FragmentVerify.newInstance(mContinue.getMessage(),mContinue.getButton()))
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                })
                .run();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Written even when still null, so restoring then yields null again.
        outState.putSerializable("mContinue", mContinue);
        super.onSaveInstanceState(outState);
    }

    @Override
    public ResponseMigrationStart getStart() {
        return mStart;
    }

    @Override
    public void onLoginJobify(String code) {
        // Same flow as the Facebook path, but sends the user's typed code with the "input" tag.
        Jobify.migrationContinue(mStart.getMigrationId(), code, "input")
                .setListener(new RequestListener<ResponseMigrationContinue>(this){
                    @Override
                    public void onBackground(ResponseMigrationContinue response) {
                        super.onBackground(response);
                        mContinue = response;
                        if(mContinue.getSessionResponse() != null) {
                            Session.get().login(mContinue.getSessionResponse());
                        }
                    }
                    @Override
                    public void onForeground(ResponseMigrationContinue response) {
                        super.onForeground(response);
                        // Logged in means the response carried a session and onBackground applied
                        // it.
                        if(Session.get().isLoggedIn()) {
                            Intent i;
                            if(response.getSessionResponse().isNewUser()) {
                                i = NewUserActivity.getIntent(MigrationActivity.this);
                            }else {
                                i = new Intent(MigrationActivity.this, MainActivity.class);
                            }
                            startActivity(i);
                            MigrationActivity.this.finish();
                        }else {
                            getSupportFragmentManager().beginTransaction()
                                    .replace(R.id.fragment_container, FragmentVerify.newInstance(mContinue.getMessage(),mContinue.getButton()))
                                    .addToBackStack(null)
                                    .commit();
                        }
                    }
                })
                .run();
    }

    @Override
    public void onVerify(String id, String value, String code, String type) {
        // Ignores the id, value and type arguments in favour of mContinue's value and verification
        // id. An empty code is sent as 0, and otherwise it is parsed as an int, so "0420" becomes
        // 420. Any non-digit character makes Integer.parseInt throw.
        Jobify.migrationFinalize(mStart.getMigrationId(), mContinue.getValue(), mContinue.getVerificationId(), code.length() == 0 ? 0 : Integer.parseInt(code))
                .setListener(new RequestListener<ResponseSession>(this){
                    @Override
                    public void onBackground(ResponseSession response) {
                        super.onBackground(response);
                        // The returned session is applied unconditionally before the foreground
                        // step picks the next screen.
                        Session.get().login(response);
                    }
                    @Override
                    public void onForeground(ResponseSession response) {
                        super.onForeground(response);
                        Intent i;
                        // New users go to the account-completion screen and others to the main
                        // screen; finishing keeps Back from returning here.
                        if(response.isNewUser()) {
                            i = NewUserActivity.getIntent(MigrationActivity.this);
                        }else {
                            i = new Intent(MigrationActivity.this, MainActivity.class);
                        }
                        startActivity(i);
                        MigrationActivity.this.finish();
                    }
                })
                .run();
    }
}
