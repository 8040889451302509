/*
 * Shows one chat conversation: it seeds the list from messages stored locally by DBHandler,
 * inserts date separator rows, and pages older messages from the server through LoadMoreAdapter.
 * New messages arrive in three ways: the user's own sends, "jobify.message.received" local
 * broadcasts, and a poll that starts in onResume and repeats every 10 s. Sends and broadcasts
 * compare the server's message index with the last index stored locally and call getMessages when
 * they find a gap. The poll simply fetches everything after the last stored index. The host
 * activity must implement OnFragmentInteractionListener; it receives last-message text, time and
 * index updates and supplies the profile opened from the header.
 */
package com.garsator.jobify.fragment;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garsator.android.comm.Request;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.activity.ProfileActivity;
import com.garsator.jobify.adapter.LoadMoreAdapter;
import com.garsator.jobify.adapter.MessagesAdapter;
import com.garsator.jobify.base.JobifyFragment;
import com.garsator.jobify.bean.Response;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.firebase.messaging.message.MessageNotification;
import com.garsator.jobify.response.ResponseJobWithCategoryIdProfile;
import com.garsator.jobify.response.ResponseMessage;
import com.garsator.jobify.response.ResponseMessageBase;
import com.garsator.jobify.response.ResponseMessages;
import com.garsator.jobify.response.ResponseProfileFinal;
import com.garsator.jobify.response.ResponseProfileWithRating;
import com.garsator.jobify.session.Session;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentChatNew extends JobifyFragment {

    /**
     * Argument keys written by newInstance; the chat id is read in onCreate, and the name and
     * image are read in onViewCreated.
     */
    private static final String ARG_CHATID = "chatId";
    private static final String ARG_IMAGE = "image";
    private static final String ARG_NAME = "name";
    private static final String ARG_MESSAGE = "message";
    /**
     * Host activity, set in onAttach and cleared in onDetach, so it is null between a detach and
     * the next attach.
     */
    private OnFragmentInteractionListener mListener;
    private RecyclerView mRecycler;
    /**
     * Wraps a MessagesAdapter. Its getObjects() list holds both real messages and date rows, which
     * are marked with userId -1. It is built once per fragment instance and reattached when the
     * view is recreated.
     */
    private LoadMoreAdapter<ResponseMessage> mAdapter;
    private EditText mMessage;
    private Button mButtonSend;
    /**
     * Set from the arguments in onCreate; it keys every DBHandler and server call in this
     * fragment.
     */
    private long mChatId;
    private boolean mAfter;
    /**
     * Contact avatar shown in the header.
     */
    ImageView mImage;
    /**
     * Scrolls the list to the bottom when tapped.
     */
    ImageView mArrow;
    /**
     * Recreated in each onResume; it posts the poll runnable.
     */
    Handler mHandler;
    /**
     * Messages stored for this chat, reloaded on each view creation and used only to seed a
     * freshly built adapter.
     */
    ArrayList<ResponseMessage> mAll;

    /**
     * Always puts the image and name keys, even when their values are null; the message is added
     * only when it is non-null.
     */
    public static FragmentChatNew newInstance(long chatId, String image, String name, ResponseMessage response) {
        FragmentChatNew fragment = new FragmentChatNew();
        Bundle args = new Bundle();
        args.putLong(ARG_CHATID, chatId);
        args.putString(ARG_IMAGE, image);
        args.putString(ARG_NAME, name);
        if (response != null)
            args.putSerializable(ARG_MESSAGE, response);
        fragment.setArguments(args);
        return fragment;
    }

    public FragmentChatNew() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be read here, before onViewCreated, because the loader and all listeners use it.
        this.mChatId = getArguments().getLong(ARG_CHATID);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView textConversation = view.findViewById(R.id.textname);
        textConversation.setText(getArguments().getString(ARG_NAME));
        mRecycler = view.findViewById(R.id.recycler);
        mImage = view.findViewById(R.id.image);
        mArrow = view.findViewById(R.id.arrow_down);
        // A Bundle keeps a key that was put with a null value, so this check only skips the load
        // when the key was never written.
        if (getArguments().containsKey(ARG_IMAGE))
            Glide.with(getContext()).load(Jobify.getThumbnail(getArguments().getString(ARG_IMAGE))).apply(RequestOptions.circleCropTransform()).into(mImage);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mRecycler.getContext());
        // Stacks items from the bottom, so a short conversation sits above the input box as a chat
        // does.
        layoutManager.setStackFromEnd(true);
        mRecycler.setLayoutManager(layoutManager);

        mAll = DBHandler.getInstance().getMessages(mChatId);


        if (mAdapter == null) {
            ArrayList<ResponseMessage> values = null;
            // On a state restore, values stays null, and LoadMoreAdapter receives the
            // savedInstanceState written by onSaveInstanceState instead.
            if (savedInstanceState == null) {
                values = new ArrayList<ResponseMessage>();
                if (mAll != null) {
                    // addDate adds separator rows and also removes duplicate indices from mAll
                    // itself.
                    values.addAll(addDate(mAll));
                }
            }
            MessagesAdapter adapter = new MessagesAdapter(Session.get().getProfile().getProfilePicture(), getArguments().getString(ARG_IMAGE),getActivity(), mRecycler, mChatId);
            Log.v("HAJAR", "mAll.size = " + mAll.size());


            mAdapter = new LoadMoreAdapter<>(savedInstanceState, adapter,
                    new LoadMoreAdapter.LoaderMore<ResponseMessage>() {

                        @Override
                        public void onLoadMore(final LoadMoreAdapter<ResponseMessage> adapter,
                                               final int page,
                                               final ArrayList<ResponseMessage> currentList) {

                            // An empty list sends -1; otherwise it passes the index of the oldest
                            // real message, skipping date rows. The loader is shown only for the
                            // first page, and each page is also stored in the database.
                            Jobify.getConversationMessagesNew(mChatId, currentList.size() == 0 ? -1 : oldestMessageIndex(currentList), false).setListener(
                                    new RequestListener<ResponseMessages<ResponseMessage>>(FragmentChatNew.this, new RequestListener.Options().showLoader(currentList.size() == 0).exitOnFail(false)) {

                                        @Override
                                        public void onForeground(ResponseMessages<ResponseMessage> result) {
                                            super.onForeground(result);
                                            // More pages are offered until the server flags that
                                            // the first message of the chat has been reached.
                                            adapter.onDoneLoad(
                                                    result.getMessages(),
                                                    page,
                                                    !result.isFirstMessage());
                                            if (mAdapter.getItemCount() > 0)
                                                mRecycler.smoothScrollToPosition(mAdapter.getItemCount());
                                            DBHandler.getInstance().addMessageList(result.getMessages(), mChatId);
                                        }

                                        @Override
                                        public void onError(Request request, Exception exception) {
                                            super.onError(request, exception);
                                            // Both error paths report the failure to the adapter
                                            // so it can leave the loading state.
                                            adapter.onFailLoad();
                                        }

                                        @Override
                                        public void handleError() {
                                            super.handleError();
                                            adapter.onFailLoad();
                                        }

                                    }).run();
                        }
                    }, "", values, true, true);
        }


        mRecycler.setAdapter(mAdapter);
        // Jumps to the end after attaching, so the newest message is visible.
        mRecycler.smoothScrollToPosition(mAdapter.getItemCount());

        if (mAdapter != null) {
            mArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mRecycler.smoothScrollToPosition(mAdapter.getItemCount());

                }
            });
        }


        mMessage = view.findViewById(R.id.message_content);

        // Reference the Send button
        mButtonSend = view.findViewById(R.id.send_button);
        // Reset when the view is created; it is set back to true after a successful send, a poll
        // that finds messages, or a fetch triggered by a send gap.
        mListener.shoudUpdatePosition(false);
        /**
         * Handles the onClick event for sending a message
         */
        mButtonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Input is trimmed, so whitespace-only text sends nothing.
                final String content = mMessage.getText().toString().trim();
                if (!content.isEmpty()) {
                    // Captured before sending; when the reply comes, this is used to detect
                    // messages that arrived from elsewhere in the meantime.
                    final long index = getLastMessageIndex();

                    final ResponseMessage message = new ResponseMessage();
                    message.setUserId(Session.get().getProfile().getUserId());
                    message.setText(content);
                    // Local placeholder: index -1 and status 1 until the server replies; status
                    // becomes 0 on success and 2 on failure.
                    message.setMessageIndex(-1);
                    message.setDate(Calendar.getInstance().getTime());
                    message.setStatus(1);
                    // The reply callbacks update this entry in place through message, which the
                    // adapter holds, so items shifting meanwhile don't matter.
                    final int indxOfMsg = mAdapter.addItem(message);

                    mMessage.getText().clear();
                    mRecycler.smoothScrollToPosition(mAdapter.getItemCount());
                    // The request runs silently, with no loader or dialog and no exit on failure,
                    // so a failed send only marks the bubble.
                    Jobify.sendMessageNew(getArguments().getLong(ARG_CHATID), content).setListener(new RequestListener<ResponseMessageBase>(FragmentChatNew.this, new RequestListener.Options().showDialogForException(false).showLoader(false).exitOnException(false).exitOnFail(false)) {
                        @Override
                        public void onForeground(ResponseMessageBase response) {
                            super.onForeground(response);
                            Log.v("hajar", "updateing last message index to " + response.getMessageIndex() + " INDEX OF = " + indxOfMsg + " text = " + content + " index = " + index);
                            // Updates the object the adapter already holds, so no item needs to be
                            // replaced.
                            message.setMessageIndex(response.getMessageIndex());
                            message.setDate(response.getDate());
                            message.setStatus(0);
                            if (mListener != null) {
                                mListener.updateLastMessage(message.getText(), message.getDate().getTime());
                                mListener.updateLastMessageIndex(response.getMessageIndex());
                                mListener.shoudUpdatePosition(true);
                            }
                            // Worked case: if the last stored index is 41 and the server assigns
                            // 42, nothing came in between, so only this message is stored. If it
                            // assigns 44, then 42 and 43 came from elsewhere, so
                            // getMessages(false, 41) fetches and stores them without scheduling a
                            // poll.
                            if (response.getMessageIndex() != (index + 1)) {
                                getMessages(false, index);
                            } else {
                                DBHandler.getInstance().addSingleMessage(message, mChatId);
                            }
                            // Redraws the list so the new status and date show.
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(Request request, Exception exception) {
                            super.onError(request, exception);
                            // The failed message stays in the list with index -1 and is never
                            // written to the database.
                            message.setStatus(2);
                            mAdapter.notifyDataSetChanged();
                            mAdapter.onFailLoad();
                        }

                        @Override
                        public void onUnknownError(Response<ResponseMessageBase> response) {
                            super.onUnknownError(response);
                            message.setStatus(2);
                            mAdapter.notifyDataSetChanged();
                            mAdapter.onFailLoad();
                        }

                    }).run();
                }
            }
        });
        // Tapping the header hides the keyboard, fetches the contact's profile with its rating and
        // count, and opens ProfileActivity.
        View header = view.findViewById(R.id.header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboardFrom(mMessage.getContext(), mMessage);
                final ResponseProfileFinal profile = mListener.getProfile();
                Jobify.getProfile(profile.getUserId()).setListener(new RequestListener<ResponseProfileWithRating>(FragmentChatNew.this) {
                    @Override
                    public void onForeground(ResponseProfileWithRating result) {
                        super.onForeground(result);
                        // ProfileActivity.getIntent takes a job response, so the fetched profile
                        // is wrapped in an otherwise empty one.
                        ResponseJobWithCategoryIdProfile responseJob = new ResponseJobWithCategoryIdProfile();
                        responseJob.setProfile(result);

                        startActivity(ProfileActivity.getIntent(getActivity(), responseJob, null, result.getCount(), result.getRating(), null, true));
                    }
                }).run();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
    }

    /**
     * Index of the first real message of the list; date rows (userId -1) carry no index.
     */
    private static long oldestMessageIndex(List<ResponseMessage> list) {
        for (ResponseMessage message : list) {
            if (message.getUserId() != -1) {
                return message.getMessageIndex();
            }
        }
        // An empty list, or one holding only date rows, gives -1, which is the same anchor an
        // empty list sends.
        return -1;
    }

    /**
     * Returns a new list with a date row before the first message and another wherever the local
     * calendar day changes. For example, indices 5 and 6 on one day and 7 on the next give [row,
     * 5, 6, row, 7]. A message whose index already appears in the output is removed from the input
     * list itself.
     */
    private List<ResponseMessage> addDate(List<ResponseMessage> messages) {
        List<ResponseMessage> values = new ArrayList<ResponseMessage>();
        // A single message gets one date row, and the duplicate scan is skipped.
        if (messages.size() == 1) {
            ResponseMessage message = new ResponseMessage();
            message.setDate(new Date(messages.get(0).getDate().getTime()));
            message.setUserId(-1);
            values.add(message);
            values.add(messages.get(0));
        } else {
            for (int i = 0; i < messages.size(); i++) {
                if (values.size() > 0) {
                    boolean exist = false;
                    for (int j = 0; j < values.size(); j++) {
                        if (messages.get(i).getMessageIndex() == values.get(j).getMessageIndex()) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist) {
                        // Removing the message and stepping i back rechecks the element that
                        // shifted into this slot. The day comparison below then uses the kept
                        // element before it.
                        messages.remove(i);
                        i--;
                        continue;
                    }
                }
                if (i == 0) {
                    ResponseMessage message = new ResponseMessage();
                    message.setDate(messages.get(i).getDate());
                    message.setUserId(-1);
                    values.add(message);
                } else {

                    // Formats in the default time zone, so days split at local midnight: 23:50 and
                    // 00:10 on the next day give different strings, so a separator is added.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    Date currentDate = new Date(messages.get(i).getDate().getTime());
                    Date previousDate = new Date(messages.get(i - 1).getDate().getTime());
                    if (!sdf.format(currentDate).equals(sdf.format(previousDate))) {
                        ResponseMessage message = new ResponseMessage();
                        message.setDate(messages.get(i).getDate());
                        message.setUserId(-1);
                        values.add(message);
                    }
                }
                values.add(messages.get(i));
            }
        }
        return values;
    }

    /**
     * Returns false only when the pushed index is exactly one past the last stored index. For
     * example, with 41 stored, a push of 42 is appended directly, while 44 (a gap) or 41 (a
     * repeat) triggers a fetch.
     */
    private boolean shouldDoRequest(long index) {
        Long savedIndex = getLastMessageIndex();
        if (index == (savedIndex + 1)) {
            Log.v("RANA", "should not do request");
            return false;
        } else {
            Log.v("RANA", "should do request");
            return true;
        }

    }

    /**
     * Registered in onResume and unregistered in onPause.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            MessageNotification notification = new MessageNotification(intent);

            // A consecutive index is used only when the push is for this chat. A non-consecutive
            // index triggers a fetch for this chat whatever chat the push names.
            if (!shouldDoRequest(notification.messageIndex)) {
                if (notification.chatId == mChatId) {
                    ResponseMessage message = new ResponseMessage(notification.messageIndex, notification.userId, notification.text, new Date(notification.date));
                    message.setStatus(0);
                    // An empty list gets the message through addDate, so it also receives its date
                    // row.
                    if (mAdapter.getObjects().size() == 0) {
                        ArrayList<ResponseMessage> values = new ArrayList<ResponseMessage>();
                        values.add(message);
                        mAdapter.addItemList(addDate(values));
                    } else
                        mAdapter.addItem(message);
                    mListener.updateLastMessage(message.getText(), message.getDate().getTime());
                    mListener.updateLastMessageIndex(message.getMessageIndex());
                    mRecycler.smoothScrollToPosition(mAdapter.getItemCount());
                    mAdapter.notifyDataSetChanged();
                    // Stored after it is displayed, so the next shouldDoRequest and poll start
                    // from this index.
                    DBHandler.getInstance().addSingleMessage(message, mChatId);
                    ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notification.mNotificationId);
                    // The empty overrides skip the base RequestListener handling, so marking as
                    // read never shows a loader or an error.
                    Jobify.markMessagesAsReadNew(mChatId, notification.messageIndex).setListener(new RequestListener<Response>(FragmentChatNew.this) {
                        @Override
                        public void onStart(Request request) {

                        }

                        @Override
                        public void onError(Request request, Exception exception) {

                        }

                        @Override
                        public void onDoneBackground(Request request, okhttp3.Response response, Response<Response> result) {

                        }

                        @Override
                        public void onForeground(Response response) {

                        }

                        @Override
                        public void onDone(Request request, Response<Response> response) {

                        }
                    }).run();
                }
            } else {
                // Fetches everything after the last stored index once, without continuing any poll
                // chain.
                getMessages(false, getLastMessageIndex());
            }
        }
    };

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes its state into the same bundle before the superclass saves its own.
        mAdapter.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getContentView(Bundle savedInstanceState) {
        return R.layout.fragment_conversation;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the interface; any other host fails immediately on attach.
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
    public void onPause() {
        // Stops polling and listening for pushed messages while paused. mHandler is created in
        // onResume, so it exists here.
        mHandler.removeCallbacks(runnable);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        super.onPause();
    }

    /**
     * The current poll chain; onResume replaces it, which ends any older chain through the
     * identity check in getMessages.
     */
    Runnable runnable;

    /**
     * Fetches messages after messageIndex. It stores them all, drops those already in the adapter
     * by index, appends the rest, and reports the last item to the host. When keepPolling is true and
     * the screen is still resumed in the same poll chain, the next poll is scheduled 10 s later
     * after both success and failure, so polling survives failed requests.
     */
    private void getMessages(final boolean keepPolling, final long messageIndex) {
        Log.v("HAJAR", "messageIndex = " + messageIndex);
        // The poll chain this request belongs to; a resume starts a new one.
        final Runnable poll = runnable;
        {
            Jobify.getConversationMessagesNew(mChatId, messageIndex, true).setListener(new RequestListener<ResponseMessages<ResponseMessage>>(FragmentChatNew.this, new RequestListener.Options().allowRetry(false).exitOnException(false).exitOnFail(false).showDialogForException(false).showLoader(false)) {
                @Override
                public void onForeground(ResponseMessages<ResponseMessage> result) {
                    super.onForeground(result);
                    Log.v("HAJAR", "here on Resume \n  result.getMessages() = " + result.getMessages());
                    if (result != null) {
                        if (result.getMessages().size() > 0) {
                            List<ResponseMessage> messages = result.getMessages();
                            // Every returned message is stored first, including those the adapter
                            // already shows.
                            DBHandler.getInstance().addMessageList(messages, mChatId);

                            // Drops messages whose index the adapter already has, scanning it from
                            // the end where recent items sit. For example, if the adapter ends
                            // with 40 and 41 and the poll returns 41 and 42, only 42 is appended.
                            for (int i = 0; i < messages.size(); i++) {
                                for (int j = mAdapter.getObjects().size() - 1; j >= 0; j--) {
                                    if (messages.get(i).getMessageIndex() == mAdapter.getObjects().get(j).getMessageIndex()) {
                                        messages.remove(i);
                                        i--;
                                        break;
                                    }
                                }
                            }

                            mAdapter.addItemList(messages);
                            mRecycler.smoothScrollToPosition(mAdapter.getItemCount());
                            // Reports the newest displayed item to the host as the conversation's
                            // last message.
                            mListener.updateLastMessage(mAdapter.getObjects().get(mAdapter.getObjects().size() - 1).getText(), mAdapter.getObjects().get(mAdapter.getObjects().size() - 1).getDate().getTime());
                            mListener.updateLastMessageIndex(mAdapter.getObjects().get(mAdapter.getObjects().size() - 1).getMessageIndex());
                            mListener.shoudUpdatePosition(true);

                        }
                    }
                    // A poll is rescheduled only when polling was requested, the fragment is still
                    // resumed, and no newer resume has replaced the runnable.
                    if (keepPolling && isResumed() && poll == runnable)
                        mHandler.postDelayed(runnable, 10000);

                }

                @Override
                public void onError(Request request, Exception exception) {
                    super.onError(request, exception);
                    exception.printStackTrace();
                    if (keepPolling && isResumed() && poll == runnable)
                        mHandler.postDelayed(runnable, 10000);
                }

                @Override
                public void handleError() {
                    super.handleError();
                    if (keepPolling && isResumed() && poll == runnable)
                        mHandler.postDelayed(runnable, 10000);
                }
            }).run();
        }
    }

    /**
     * Taken from the database rather than the adapter, so sent messages count only after
     * addSingleMessage or a fetch stores them.
     */
    private long getLastMessageIndex() {
        return DBHandler.getInstance().getLastMessageIndex(mChatId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume listens for the "jobify.message.received" local broadcast until the pause, and
        // creates a fresh handler and runnable. The first poll runs after 100 ms, and each later one
        // is scheduled 10 s after the previous response.
        LocalBroadcastManager.getInstance(this.getContext()).registerReceiver(mReceiver, new IntentFilter("jobify.message.received"));
        // Created during onResume on the main thread, so the polls run there too.
        mHandler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                getMessages(true, getLastMessageIndex());
            }

        };
        // The first poll starts 100 ms after the resume.
        mHandler.postDelayed(runnable, 100);


    }

    /**
     * Contract the host activity must meet; it is checked in onAttach.
     */
    public interface OnFragmentInteractionListener {
        void updateLastMessage(String text, long updateTime);

        void updateLastMessageIndex(long index);

        /**
         * The returned value is not used anywhere in this fragment.
         */
        boolean shoudUpdatePosition(boolean value);

        /**
         * Supplies the user id whose profile opens when the header is tapped.
         */
        ResponseProfileFinal getProfile();
    }
}
