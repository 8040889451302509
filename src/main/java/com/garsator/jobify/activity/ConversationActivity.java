/*
 * Hosts one FragmentChatNew chat and reports the chat's latest message back to the caller as an
 * activity result. The chat id, the other user's profile and an optional last ResponseMessage
 * arrive as extras from the getIntent factories. The fragment then reports newer message text,
 * date and index through updateLastMessage and updateLastMessageIndex, and sets a position flag
 * through shoudUpdatePosition. onSaveInstanceState keeps these values across recreation, and
 * setResult packs them into the result on both back press and finish.
 */
package com.garsator.jobify.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.garsator.jobify.base.ContainerActivity;
import com.garsator.jobify.fragment.FragmentChatNew;
import com.garsator.jobify.response.ResponseConversation;
import com.garsator.jobify.response.ResponseJobWithCategoryInfo;
import com.garsator.jobify.response.ResponseMessage;
import com.garsator.jobify.response.ResponseProfileFinal;

public class ConversationActivity extends ContainerActivity implements FragmentChatNew.OnFragmentInteractionListener {

    private static final String EXTRA_CHATID = "chatId";
    private static final String EXTRA_LASTMESSAGE = "lastmessage";
    private static final String EXTRA_USER_PROFILE = "profile";
    private static final String ARG_RETURN_MAIN = "return";
    long chatId;
    /**
     * Set by the fragment through shoudUpdatePosition; it is sent back as "update" only when there
     * is message text or a non-zero index.
     */
    public boolean updatePosition = false;
    private String lastMessage;
    private long lastMessageDate;
    /**
     * Zero means no index is known, and setResult then leaves the index out.
     */
    private long lastMessageIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is checked first, so a message the fragment reported before recreation is
        // not overwritten by the older message in the intent.
        if(savedInstanceState != null && savedInstanceState.containsKey("lastMessage")){
            lastMessage = savedInstanceState.getString("lastMessage");
            lastMessageDate = savedInstanceState.getLong("lastMessageDate");
        }else if (getIntent().hasExtra(EXTRA_LASTMESSAGE) && getIntent().hasExtra(EXTRA_LASTMESSAGE)){
            lastMessage = ((ResponseMessage) getIntent().getSerializableExtra(EXTRA_LASTMESSAGE)).getText();
            lastMessageDate = ((ResponseMessage) getIntent().getSerializableExtra(EXTRA_LASTMESSAGE)).getDate().getTime();
        }else {
            lastMessage = null;
        }

        // The index is restored on its own, because onSaveInstanceState writes it only when there
        // is text; without saved text it falls back to the intent's message index, or 0.
        if(savedInstanceState != null && savedInstanceState.containsKey("lastMessageIndex")){
            lastMessageIndex = savedInstanceState.getLong("lastMessageIndex");
        }else if (getIntent().hasExtra(EXTRA_LASTMESSAGE)){
            lastMessageIndex = ((ResponseMessage) getIntent().getSerializableExtra(EXTRA_LASTMESSAGE)).getMessageIndex();
        }else {
            lastMessageIndex = 0;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // When there is no text nothing is saved, and a recreated activity reads the values from
        // the intent again.
        if(lastMessage != null) {
            outState.putString("lastMessage", lastMessage);
            outState.putLong("lastMessageDate", lastMessageDate);
            outState.putLong("lastMessageIndex", lastMessageIndex);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public Fragment getFragment() {
        // A missing chat id becomes 0. The profile extra has to be present, because its picture
        // and name are read from it directly.
        long chatId = getIntent().getLongExtra(EXTRA_CHATID, 0);
        Log.v("lara", "ChatId in getFragment " + chatId);
        ResponseProfileFinal profile = ((ResponseProfileFinal) getIntent().getExtras().getSerializable(EXTRA_USER_PROFILE));

        return FragmentChatNew.newInstance(chatId, profile.getProfilePicture(), profile.getFullName(), getIntent().hasExtra(EXTRA_LASTMESSAGE) ? (ResponseMessage) getIntent().getSerializableExtra(EXTRA_LASTMESSAGE) : null);
    }

    @Override
    public void updateLastMessage(String text, long date) {
        lastMessage = text;
        lastMessageDate = date;
    }

    @Override
    public void updateLastMessageIndex(long index) {
        lastMessageIndex = index;
    }

    @Override
    public boolean shoudUpdatePosition(boolean update) {
        // Stores the flag and returns it unchanged; for example, true in gives true out, and
        // "update" is true in the result.
        updatePosition = update;
        return update;
    }

    @Override
    public ResponseProfileFinal getProfile() {
        return ((ResponseProfileFinal) getIntent().getExtras().getSerializable(EXTRA_USER_PROFILE));
    }

    /**
     * Uses the conversation's first profile as the other participant and passes its last message,
     * so the chat opens with it.
     */
    public static Intent getIntent(Context context, ResponseConversation conversation, boolean fromNotification) {
        Log.v("lara", "ChatId" + conversation.getChatId());
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(EXTRA_CHATID, conversation.getChatId());
        intent.putExtra(EXTRA_USER_PROFILE, conversation.getProfiles().get(0));
        intent.putExtra(ARG_RETURN_MAIN, fromNotification);
        intent.putExtra(EXTRA_LASTMESSAGE, conversation.getLastMessage());

        return intent;
    }

    /**
     * No last message is set here, so the chat starts with lastMessage null and index 0 until the
     * fragment reports values.
     */
    public static Intent getIntent(Context context, long chatId, ResponseProfileFinal profile) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(EXTRA_CHATID, chatId);
        intent.putExtra(EXTRA_USER_PROFILE, profile);
        return intent;
    }

    @Deprecated
    public static Intent getIntent(Context context, ResponseJobWithCategoryInfo job, long chatId, ResponseProfileFinal profile, String lastMessage, String offererImage) {
        Intent intent = new Intent(context, ConversationActivity.class);
        intent.putExtra(EXTRA_USER_PROFILE, profile);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Both back press and finish set the result, so the caller receives it however the screen
        // closes.
        setResult();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        setResult();
        super.finish();
    }

    /**
     * Always returns RESULT_OK with "chat" holding the chat id. "lastMessage" and
     * "lastMessageDate" are added only when there is text, "lastMessageIndex" only when it is
     * non-zero, and "update" with either. For example, text "hi" with index 0 gives chat,
     * lastMessage, lastMessageDate and update, but no lastMessageIndex.
     */
    private void setResult(){
        Intent intent = new Intent();
        intent.putExtra("chat", getIntent().getLongExtra(EXTRA_CHATID, 0));
        if(lastMessage != null) {
            intent.putExtra("lastMessage", lastMessage);
            intent.putExtra("lastMessageDate",lastMessageDate);
            intent.putExtra("update", updatePosition);
        }
        if(lastMessageIndex != 0) {
            intent.putExtra("lastMessageIndex", lastMessageIndex);
            intent.putExtra("update", updatePosition);
        }
        setResult(RESULT_OK, intent);
    }
}
