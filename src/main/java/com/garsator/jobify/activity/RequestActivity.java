/*
 * Hosts the request form for the profile passed in the intent and sends the first message of a new
 * conversation to that user. When the server answers, it flags the chat for refresh in the session
 * and stores the sent message in the local database. It then opens ConversationActivity and
 * finishes. getIntent builds the launching intent, and the fragment reads the recipient through
 * getProfile.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.amplitude.api.Amplitude;
import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.fragment.FragmentRequest;
import com.garsator.jobify.response.ResponseMessage;
import com.garsator.jobify.response.ResponseMessageUser;
import com.garsator.jobify.response.ResponseProfileFinal;
import com.garsator.jobify.session.Session;

public class RequestActivity extends ContainerActivity implements FragmentRequest.OnFragmentInteractionListener {

    /**
     * The same key is written by getIntent and read in onCreate.
     */
    private static final String EXTRA_PROFILE = "profile";
    private static final String EXTRA_CATEGORY = "category";
    private ResponseProfileFinal profile;
    /**
     * Set from the server's answer, then used for the session refresh flag, the local message row
     * and the conversation screen.
     */
    long chatId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSerializableExtra yields null when the extra is absent, and onSubmit dereferences
        // profile, so this activity should be started through getIntent.
        profile = (ResponseProfileFinal) getIntent().getSerializableExtra(EXTRA_PROFILE);
    }


    @Override
    public Fragment getFragment() {
        return FragmentRequest.newInstance();
    }

    public static Intent getIntent(final Context context, final ResponseProfileFinal profile) {
        final Intent intent = new Intent(context, RequestActivity.class);
        intent.putExtra(EXTRA_PROFILE, profile);
        return intent;
    }


    @Override
    public ResponseProfileFinal getProfile() {
        return profile;
    }

    @Override
    public void onSubmit(long category, String message, long userId) {
        // The event name carries the recipient's user id.
        Amplitude.getInstance().logEvent("CATEGORIES_REQUEST_USER_"+profile.getUserId());
        // The recipient is taken from the profile, not from the userId argument.
        Jobify.sendNewConversation(getProfile().getUserId(), message, category).setListener(new RequestListener<ResponseMessageUser>(this) {

            @Override
            public void onForeground(ResponseMessageUser result) {
                super.onForeground(result);
                chatId = result.getChatId();
                Session.get().setmessagesRequiresRefresh(true, chatId);
                // Builds a local copy of the sent message: sender is the logged-in user, and the
                // date and message index come from the server. This lets the conversation show the
                // message from the database straight away.
                ResponseMessage resp = new ResponseMessage();
                resp.setStatus(0);
                resp.setUserId(Session.get().getProfile().getUserId());
                resp.setDate(result.getDate());
                resp.setMessageIndex(result.getMessageIndex());
                resp.setText(message);
                DBHandler.getInstance().addSingleMessage(resp,chatId);
                jumpMessages(chatId);
            }
        }).run();
    }

    /**
     * Finishing here means back from the conversation does not return to the request form. The
     * caller gets RESULT_OK, since the request was sent.
     */
    private void jumpMessages(long chatId) {
        setResult(RESULT_OK);
        startActivityForResult(ConversationActivity.getIntent(RequestActivity.this,
                chatId,
                profile), 8);
        finish();
    }
}
