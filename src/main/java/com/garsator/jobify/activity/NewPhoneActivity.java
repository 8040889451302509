/*
 * Adds a verified phone number to the user's connections. FragmentAddPhone supplies the number,
 * and FireBaseAuth starts verification. FireBaseAuth then calls onCodeSent, which pushes
 * FragmentVerify. The entered code goes back to FireBaseAuth, whose onCompletion sends the phone
 * and token to the server. The resulting connection is stored in the session before the activity
 * returns RESULT_OK.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.approteam.Jobify.R;
import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.fragment.FragmentAddPhone;
import com.garsator.jobify.fragment.FragmentVerify;
import com.garsator.jobify.response.ResponsePhoneConnection;
import com.garsator.jobify.session.Session;
import com.garsator.jobify.utils.FireBaseAuth;
import com.garsator.jobify.utils.FireBaseAuthDelegate;

public class NewPhoneActivity extends ContainerActivity implements FragmentAddPhone.OnFragmentInteractionListener, FragmentVerify.OnFragmentInteractionListener, FireBaseAuthDelegate {

    /**
     * Created in onCreate with this activity as both context and delegate, so onCodeSent and
     * onCompletion arrive here.
     */
    FireBaseAuth mAuth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = new FireBaseAuth(this, this);
    }

    @Override
    public Fragment getFragment() {
        return FragmentAddPhone.newInstance();
    }

    @Override
    public void onAdd(String code, String phone) {
        // Country code and number are joined with no separator, so "+1" and "5551234" become
        // "+15551234".
        mAuth.startPhoneNumberVerification(code+phone);
    }

    @Override
    public void onVerify(String id, String value, String code, String type) {
        // Only the code is passed on; the verification id and phone are not sent from here.
        mAuth.verifyPhoneNumberWithCode(code);
    }

    public static Intent getIntent(Context c){
        return new Intent(c, NewPhoneActivity.class);
    }

    @Override
    public void onCompletion(String phone, String token) {
        // The phone and token come from FireBaseAuth after verification succeeds.
        Jobify.addPhoneConnectionFireBase(phone, token)
                .setListener(new RequestListener<ResponsePhoneConnection>(this){
                    @Override
                    public void onBackground(ResponsePhoneConnection response) {
                        super.onBackground(response);
                        // Adds the new connection to the session before the caller sees the
                        // result.
                        Session.get().addConnection(response);
                    }
                    @Override
                    public void onForeground(ResponsePhoneConnection response) {
                        super.onForeground(response);
                        setResult(RESULT_OK);
                        finish();
                    }
                })
                .run();
    }

    @Override
    public void onCodeSent(String verificationId, String phone) {
        // Passes the verification id, the phone and the type "phone"; the back stack entry lets
        // Back return to number entry.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, FragmentVerify.newInstance(verificationId, ""+phone, "phone"))
                .addToBackStack(null)
                .commit();
    }
}
