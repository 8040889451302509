/*
 * Shows the user's conversations through a LoadMoreAdapter that wraps a ConversationAdapter and
 * calls onLoadMore for each page. Rows change in three ways: pages from the server, the result
 * returned by ConversationActivity, and the "jobify.message.received" local broadcast, which is
 * handled only between onResume and onPause. After each of these, updateBadge scans the loaded
 * rows and tells the delegate whether any are unread. reload swaps in a new adapter; replies to
 * requests made by an older adapter still fill that adapter but leave the empty text and the badge
 * alone. The adapter state and mTimeStamp are saved together so a restored list pages on the same
 * snapshot.
 */
package com.garsator.jobify.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amplitude.api.Amplitude;
import com.approteam.Jobify.R;
import com.garsator.android.comm.Request;
import com.garsator.jobify.activity.ConversationActivity;
import com.garsator.jobify.adapter.ConversationAdapter;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.firebase.messaging.message.MessageNotification;
import com.garsator.jobify.response.ResponseConversation;
import com.garsator.jobify.response.ResponseConversationsWithLastPage;
import com.garsator.jobify.response.ResponseMessage;
import com.garsator.jobify.session.Session;

import java.util.ArrayList;
import java.util.Date;

/**
 * Conversations tab: the user's chats, newest first, paged from the server. It keeps the unread
 * badge of the host up to date, follows pushed messages while shown, and reloads when the session
 * says the list is stale (a new conversation was started elsewhere). Guests see the empty text.
 */
public class FragmentMessagesNew extends JobifyFragment implements LoadMoreAdapter.LoaderMore<ResponseConversation>, ConversationAdapter.Listener {

    /**
     * Request code for ConversationActivity; onActivityResult ignores any other code.
     */
    private static final int REQUEST_CONVERSATION = 1;
    private static final String STATE_TIMESTAMP = "mTimeStamp";

    private FragmentMessagesDelegate mDelegate;
    private RecyclerView mRecycler;
    private TextView mEmpty;
    private LoadMoreAdapter<ResponseConversation> mAdapter;
    /**
     * Time of the first page of the current load; later pages are asked for the same time, so
     * paging stays on one snapshot of the list.
     */
    private long mTimeStamp;

    public FragmentMessagesNew() {
        // Required empty public constructor
    }

    public static FragmentMessagesNew newInstance() {
        FragmentMessagesNew fragment = new FragmentMessagesNew();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The snapshot time is restored so that pages loaded after recreation match the restored
        // rows.
        if (savedInstanceState != null) {
            mTimeStamp = savedInstanceState.getLong(STATE_TIMESTAMP);
        }
        if (mAdapter == null) {
            // The adapter is built from the saved state, so it restores what LoadMoreAdapter wrote
            // in onSaveInstanceState.
            mAdapter = new LoadMoreAdapter<>(savedInstanceState, new ConversationAdapter(this), this, "conversations", true);
        }
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_messages_new;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEmpty = view.findViewById(R.id.text);
        mRecycler = view.findViewById(R.id.recycler);
        mRecycler.setLayoutManager(new LinearLayoutManager(mRecycler.getContext()));
        // A guest has no conversations; loading them would end the session.
        if (Session.get().isLoggedIn()) {
            mRecycler.setAdapter(mAdapter);
            mEmpty.setVisibility(View.GONE);
            // The badge is computed from rows the adapter already holds, such as restored ones,
            // before any page arrives.
            updateBadge();
        } else {
            mEmpty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mAdapter.onSaveInstanceState(outState);
        outState.putLong(STATE_TIMESTAMP, mTimeStamp);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered only while resumed; pushes that arrive while paused are not
        // applied to this list.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver, new IntentFilter("jobify.message.received"));
        if (Session.get().isLoggedIn() && Session.get().messagesRequiresRefresh) {
            // The flag is cleared before reloading, so one refresh request causes one reload.
            Session.get().setmessagesRequiresRefresh(false, -1);
            reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Starts over with an empty list; the adapter asks for page 1 when its load row is shown.
     */
    private void reload() {
        // A null state means no rows are restored. Replacing the adapter leaves any in-flight
        // reply bound to the old one, which the check in onLoadMore relies on.
        mAdapter = new LoadMoreAdapter<>(null, new ConversationAdapter(this), this, "conversations", true);
        if (mRecycler != null) {
            mRecycler.setAdapter(mAdapter);
        }
    }

    @Override
    public void onLoadMore(final LoadMoreAdapter<ResponseConversation> adapter, final int page, ArrayList<ResponseConversation> data) {
        // Only page 1 takes a new time. For example, page 1 at time T sets mTimeStamp to T, and
        // pages 2 and 3 then ask for T as well.
        if (page == 1) {
            mTimeStamp = System.currentTimeMillis();
        }
        Jobify.getNewChat(mTimeStamp, page)
                .setListener(new RequestListener<ResponseConversationsWithLastPage>(this, new RequestListener.Options().showLoader(false)) {
                    @Override
                    public void onForeground(ResponseConversationsWithLastPage result) {
                        super.onForeground(result);
                        // The third argument is true while more pages remain, so the adapter keeps
                        // offering to load further.
                        adapter.onDoneLoad(result.getConversations(), page, !result.isLastPage());
                        // A reply for an adapter that reload has since replaced still fills that
                        // old adapter, but it must not change the empty text or the badge of the
                        // list on screen.
                        if (adapter == mAdapter) {
                            mEmpty.setVisibility(adapter.getObjects().isEmpty() ? View.VISIBLE : View.GONE);
                            updateBadge();
                        }
                    }

                    @Override
                    public void onError(Request request, Exception exception) {
                        super.onError(request, exception);
                        // Both failure callbacks report the failure to the adapter.
                        adapter.onFailLoad();
                    }

                    @Override
                    public void handleError() {
                        super.handleError();
                        adapter.onFailLoad();
                    }
                })
                .run();
    }

    /**
     * The badge shows while any loaded conversation has unread messages.
     */
    private void updateBadge() {
        // With no delegate, for example after detach, nothing is updated.
        if (mDelegate == null) {
            return;
        }
        boolean unread = false;
        // There is no early exit; any count above zero makes the result true. For example, counts
        // 0, 3, 0 give true, and all zeros give false.
        for (ResponseConversation conversation : mAdapter.getObjects()) {
            if (conversation.getUnreadMessagesCount() > 0) {
                unread = true;
            }
        }
        mDelegate.updateBadge(unread);
    }

    @Override
    public void onChatClicked(ResponseConversation conversation) {
        Amplitude.getInstance().logEvent("MESSAGES_CHAT");
        startActivityForResult(ConversationActivity.getIntent(getContext(), conversation, false), REQUEST_CONVERSATION);
    }

    /**
     * ConversationActivity returns the chat id and, when known, its last message and index. The
     * chat is then read: its row shows the last message, moves to the top when the chat changed,
     * and the server is told the messages up to that index were read.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent means ConversationActivity finished without returning extras, so nothing
        // is updated.
        if (requestCode != REQUEST_CONVERSATION || data == null) {
            return;
        }
        long chatId = data.getLongExtra("chat", 0);
        String lastMessage = data.getStringExtra("lastMessage");
        long lastMessageDate = data.getLongExtra("lastMessageDate", 0);
        boolean update = data.getBooleanExtra("update", false);
        long lastMessageIndex = data.getLongExtra("lastMessageIndex", 0);

        ArrayList<ResponseConversation> objects = mAdapter.getObjects();
        for (int i = 0; i < objects.size(); i++) {
            ResponseConversation conversation = objects.get(i);
            if (conversation.getChatId() == chatId) {
                // The text and date change only when a last message came back; otherwise the row
                // keeps its old preview.
                if (lastMessage != null) {
                    conversation.getLastMessage().setText(lastMessage);
                    conversation.getLastMessage().setDate(new Date(lastMessageDate));
                }
                // An index of 0 is treated as unknown: the row keeps its index and the
                // mark-as-read request below is skipped.
                if (lastMessageIndex != 0) {
                    conversation.getLastMessage().setMessageIndex(lastMessageIndex);
                }
                // The chat counts as read whichever extras were returned.
                conversation.setUnreadMessagesCount(0);
                if (update) {
                    // The row is removed and then put back through addItempos to move it to the
                    // top.
                    mAdapter.removeItem(i);
                    mAdapter.addItempos(conversation);
                }
                // A full refresh covers both the edited row and any move.
                mAdapter.notifyDataSetChanged();
                break;
            }
        }
        // This runs outside the loop, so the badge is recomputed even when the chat was not among
        // the loaded rows.
        updateBadge();

        if (lastMessageIndex != 0) {
            Jobify.markMessagesAsReadNew(chatId, lastMessageIndex)
                    .setListener(new RequestListener<Response>(this, new RequestListener.Options().showLoader(false).showDialogForException(false)) {
                    })
                    .run();
        }
    }

    /**
     * A pushed message updates its chat's row (moved to the top, one more unread) and is stored
     * locally when it directly follows the stored messages; a message of an unknown chat reloads
     * the list.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Guests ignore pushes, since they have no list.
            if (!Session.get().isLoggedIn()) {
                return;
            }
            MessageNotification notification = new MessageNotification(intent);
            ResponseMessage message = new ResponseMessage(notification.messageIndex, notification.userId, notification.text, new Date(notification.date));
            // A message is stored only if it is the next in sequence. For example, with last
            // stored index 7, a push with index 8 is stored and index 10 is not, so the local
            // store never has a gap.
            if (notification.messageIndex == DBHandler.getInstance().getLastMessageIndex(notification.chatId) + 1) {
                DBHandler.getInstance().addSingleMessage(message, notification.chatId);
            }

            ArrayList<ResponseConversation> objects = mAdapter.getObjects();
            for (int i = 0; i < objects.size(); i++) {
                ResponseConversation conversation = objects.get(i);
                // The first matching row is updated and moved to the top; the return then skips
                // the reload below.
                if (conversation.getChatId() == notification.chatId) {
                    conversation.setLastMessage(message);
                    conversation.setUnreadMessagesCount(conversation.getUnreadMessagesCount() + 1);
                    mAdapter.removeItem(i);
                    mAdapter.addItempos(conversation);
                    updateBadge();
                    return;
                }
            }
            // For a chat that is not loaded, the list restarts from page 1 and the badge turns on
            // immediately, because the new message is unread even before the reload returns.
            reload();
            if (mDelegate != null) {
                mDelegate.updateBadge(true);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing here guarantees a delegate while attached; updateBadge still checks for null
        // because it can run after detach.
        if (context instanceof FragmentMessagesDelegate) {
            mDelegate = (FragmentMessagesDelegate) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentMessagesDelegate");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared, updateBadge does nothing until the fragment is attached again.
        mDelegate = null;
    }

    public interface FragmentMessagesDelegate {
        /**
         * true while there are unread messages.
         */
        void updateBadge(boolean unread);
    }
}
