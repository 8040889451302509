/*
 * Shows conversations in two tabs, "sent" and "received", each a paging adapter wrapped around a
 * ConversationAdapter and filled page by page from Jobify.getNewChat. Tapping a conversation opens
 * ConversationActivity for a result. The returned extras update the matching rows in both tabs and
 * may mark the chat read on the server. While the fragment is resumed, a local broadcast receiver
 * updates the last message and unread count of the matching conversation in the tab currently
 * shown. The host context must implement OnFragmentInteractionListener, or attaching throws.
 */
package com.garsator.jobify.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.view.View;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.garsator.android.comm.Request;
import com.garsator.jobify.activity.ConversationActivity;
import com.garsator.jobify.adapter.ConversationAdapter;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.firebase.messaging.message.MessageNotification;
import com.garsator.jobify.response.ResponseConversation;
import com.garsator.jobify.response.ResponseConversationsWithLastPage;
import com.garsator.jobify.response.ResponseMessage;

import java.util.ArrayList;
import java.util.Date;

public class FragmentMessages extends FragmentToggleAdapter implements LoadMoreAdapter.LoaderMore<ResponseConversation>, ConversationAdapter.Listener {

    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Left tab ("sent") and right tab ("received") adapters; their names also key their saved
     * state.
     */
    LoadMoreAdapter<ResponseConversation> sent, received;
    ResponseConversation mChat;

    public FragmentMessages() {
        // Required empty public constructor
    }

    /**
     * Arguments are an empty bundle; the fragment reads no arguments.
     */
    public static FragmentMessages newInstance() {
        FragmentMessages fragment = new FragmentMessages();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Each adapter writes its own state into the bundle; both exist because onCreate runs
        // first.
        sent.onSaveInstanceState(outState);
        received.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adapters are built only when absent, so an instance that already has them keeps its
        // lists.
        if (sent == null)
            sent = new LoadMoreAdapter<>(savedInstanceState, new ConversationAdapter(this), this, "sent", true);
        if (received == null)
            received = new LoadMoreAdapter<>(savedInstanceState, new ConversationAdapter(this), this, "received", true);
        // The left tab is "sent" and the right is "received", matching getCategoryLeft and
        // getCategoryRight.
        setAdapterLeft(sent);
        setAdapterRight(received);
    }

    @Override
    public void onLoadMore(final LoadMoreAdapter<ResponseConversation> adapter, final int page, ArrayList<ResponseConversation> list) {
        // The chat list has no sent/received filter, so both tabs load the same pages.
        Jobify.getNewChat(System.currentTimeMillis(), page).setListener(new RequestListener<ResponseConversationsWithLastPage>(this) {
            @Override
            public void onForeground(ResponseConversationsWithLastPage result) {
                super.onForeground(result);
                adapter.onDoneLoad(result.getConversations(), page, !result.isLastPage());
            }

            @Override
            public void onError(Request request, Exception error) {
                super.onError(request, error);
                // Both failure paths, onError and handleError, release the adapter's pending load
                // through onFailLoad.
                adapter.onFailLoad();
            }

            @Override
            public void handleError() {
                super.handleError();
                adapter.onFailLoad();
            }
        }).run();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the registration in onResume, so notifications are handled
        // only while resumed.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onResume() {
        super.onResume();
        LocalBroadcastManager.getInstance(getContext()).
                registerReceiver(mReceiver, new IntentFilter("jobify.message.received"));

    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

    }

    @Override
    public String getTitle() {
        return getString(R.string.messages);
    }

    @Override
    public String getCategoryLeft() {
        return getString(R.string.sent);
    }

    @Override
    public String getCategoryRight() {
        return getString(R.string.received);
    }

    @Override
    public String nothingToShow() {
        return getString(R.string.no_conversations);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Any host that does not implement the interface makes the fragment fail at attach time.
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
    public void onChatClicked(ResponseConversation conversation) {
        Amplitude.getInstance().logEvent("MESSAGES_CHAT");
        Intent intent = ConversationActivity.getIntent(getContext(), conversation, true);
        // Request code 0; onActivityResult checks neither the request code nor the result code.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The conversation screen reports its last message through these extras; the chat id is
        // matched against each conversation's chat id.
        if (data != null) {
            // Missing extras default to chat 0, date 0 (the epoch) and update true.
            long chatId = data.getLongExtra("chat", 0);
            String lastMessage = data.getStringExtra("lastMessage");
            long lastMessageDate = data.getLongExtra("lastMessageDate", 0);
            boolean update = data.getBooleanExtra("update", true);
            // Without a last message no row changes and the read-marking below is skipped too.
            if (lastMessage == null)
                return;
            // A matching row gets the new text and date and its unread count set to 0. With update
            // true it is removed at its index and re-added through addItempos.
            for (int i = 0; i < sent.getObjects().size(); i++) {
                ResponseConversation chat = sent.getObjects().get(i);
                if (chat.getChatId() == chatId) {
                    chat.getLastMessage().setText(lastMessage);
                    chat.getLastMessage().setDate(new Date(lastMessageDate));
                    chat.setUnreadMessagesCount(0);
                    if (update) {
                        sent.removeItem(i);
                        sent.addItempos(chat);
                    }
                    sent.notifyDataSetChanged();
                }
            }
            // Same update as for the sent tab, applied to the received list.
            for (int i = 0; i < received.getObjects().size(); i++) {
                ResponseConversation chat = received.getObjects().get(i);
                if (chat.getChatId() == chatId) {
                    chat.getLastMessage().setText(lastMessage);
                    chat.getLastMessage().setDate(new Date(lastMessageDate));
                    chat.setUnreadMessagesCount(0);
                    if (update) {
                        received.removeItem(i);
                        received.addItempos(chat);
                    }
                    received.notifyDataSetChanged();
                }
            }
            // An index of 0 means nothing to mark read. The request's every callback is empty, so
            // its outcome is ignored.
            long lastMessageIndex = data.getLongExtra("lastMessageIndex", 0);
            if (lastMessageIndex != 0) {
                Jobify.markMessagesAsReadNew(chatId, lastMessageIndex).setListener(new Request.Listener<Response>() {
                    @Override
                    public void onStart(Request request) {

                    }

                    @Override
                    public void onDoneBackground(Request request, okhttp3.Response httpResponse, Response<Response> response) {

                    }

                    @Override
                    public void onDone(Request request, Response<Response> response) {

                    }

                    @Override
                    public void onError(Request request, Exception error) {

                    }
                }).run();
            }
        }
    }

    /**
     * Only the tab shown at that moment is searched. Each match gets a new last message built from
     * the notification, and its unread count goes up by one, e.g. 2 becomes 3.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessageNotification messageNotification = new MessageNotification(intent);
            LoadMoreAdapter<ResponseConversation> adapter;
            if (isLeft())
                adapter = sent;
            else
                adapter = received;
            for (ResponseConversation chat : adapter.getObjects()) {
                if (messageNotification.chatId == chat.getChatId()) {
                    chat.setLastMessage(new ResponseMessage(messageNotification.messageIndex, messageNotification.userId, messageNotification.text, new Date(messageNotification.date)));
                    chat.setUnreadMessagesCount(chat.getUnreadMessagesCount() + 1);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onLeft() {

    }

    @Override
    public void onRight() {

    }

    /**
     * Contract the host must meet; it adds nothing beyond FragmentTabHost.
     */
    public interface OnFragmentInteractionListener extends FragmentTabHost {
    }
}
