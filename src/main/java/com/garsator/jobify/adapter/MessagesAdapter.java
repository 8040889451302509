/*
 * Supplies a LoadMoreAdapter with the rows of one chat, where each ResponseMessage becomes a date
 * separator, an outgoing message or an incoming message depending on its user id. Message rows
 * show linkified text and a time. The current user's own messages also show a status icon, and a
 * failed one becomes tappable. Tapping it opens a dialog that either resends the text through
 * Jobify.sendMessageNew or removes the message from the LoadMoreAdapter's list. Resend results
 * update that same ResponseMessage object, redraw the RecyclerView's adapter, and on success store
 * the message through DBHandler under chatId.
 */
package com.garsator.jobify.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.garsator.android.comm.Request;
import com.garsator.android.utils.L;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.base.JobifyActivity;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.comm.RequestListener;
import com.garsator.jobify.database.DBHandler;
import com.garsator.jobify.response.ResponseMessage;
import com.garsator.jobify.response.ResponseMessageBase;
import com.garsator.jobify.session.Session;

import java.util.ArrayList;

public class MessagesAdapter implements LoadMoreAdapter.SemiAdapter<ResponseMessage> {
    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder, so the three
     * values must stay distinct.
     */
    private static final int TYPE_OUT_MESSAGE = 0;
    private static final int TYPE_IN_MESSAGE = 1;
    private static final int TYPE_DATE = 2;
    /**
     * Chat that a resent message is posted to and stored under in the local database.
     */
    long chatId;

    private String mCurrentUserImageId;
    private String mOtherUserImageId;
    /**
     * RecyclerView whose adapter is redrawn after a resend or delete; the delete action casts that
     * adapter to LoadMoreAdapter.
     */
    private RecyclerView parent;
    private Activity activity;

    public MessagesAdapter(String currentUserImageId, String otherUserImageId, Activity activity, RecyclerView parent,
                           long chatId) {
        this.mCurrentUserImageId = currentUserImageId;
        this.mOtherUserImageId = otherUserImageId;
        this.parent = parent;
        this.activity = activity;
        this.chatId = chatId;
    }


    /**
     * Incoming and outgoing rows share MessageViewHolder and differ only in layout; date rows get
     * DateViewHolder, and any other type code yields null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == TYPE_IN_MESSAGE) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chatin_new, parent, false);
            return new MessageViewHolder(view);
        } else if (viewType == TYPE_OUT_MESSAGE) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chatout_new, parent, false);
            return new MessageViewHolder(view);
        } else if (viewType == TYPE_DATE) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.view_chat_date, parent, false);
            return new DateViewHolder(view);
        }

        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, ArrayList<ResponseMessage> mObjects) {
        // Any holder that is not a MessageViewHolder is bound as a date row, so only the three
        // known view types may reach here.
        if (holder instanceof MessageViewHolder) {
            ((MessageViewHolder) holder).bind(mObjects.get(position));
        } else {
            ((DateViewHolder) holder).bind(mObjects.get(position));
        }
    }

    /**
     * The row count equals the number of loaded messages, with no extra rows such as a loader.
     */
    @Override
    public int getCount(int loadedCount) {
        return loadedCount;
    }


    /**
     * Non-separator rows are split by comparing the sender with the session user. For example,
     * with session user 42, a message from 42 gives TYPE_OUT_MESSAGE (0) and one from 7 gives
     * TYPE_IN_MESSAGE (1). This needs a session profile to be present.
     */
    @Override
    public int getItemViewType(int position, ArrayList<ResponseMessage> mObjects) {
        // A user id of -1 marks a date separator row
        if (mObjects.get(position).getUserId() == -1) {
            L.v("HAJAR", "DATE \n");
            return TYPE_DATE;
        }else if(mObjects.get(position).getUserId() == Session.get().getProfile().getUserId()) {
            L.v("HAJAR", "message out - id = " + mObjects.get(position).getUserId() + " session id = " + Session.get().getProfile().getUserId()+" text = "+mObjects.get(position).getText() );
            return TYPE_OUT_MESSAGE;

        }
        L.v("HAJAR", "message in  id = " + mObjects.get(position).getUserId() + " session id = " + Session.get().getProfile().getUserId()+" text = "+mObjects.get(position).getText() );
        return TYPE_IN_MESSAGE;
    }


    private class MessageViewHolder extends RecyclerView.ViewHolder {
        TextView mText, time;
        ImageView status;
        View view;

        private MessageViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.text);
            time = itemView.findViewById(R.id.time);
            status = itemView.findViewById(R.id.status);


            view = itemView;
        }

        /**
         * Linkify works on the text already in the view, so it must run after setText on every
         * bind.
         */
        public void bind(ResponseMessage responseMessage) {
            mText.setText(responseMessage.getText());
            Linkify.addLinks(mText, Linkify.ALL);
            // Holders are recycled, so a tap handler left by a failed message is cleared here.
            view.setOnClickListener(null);


            // A message without a date hides the time view, so a recycled holder does not keep an
            // earlier message's time.
            if (responseMessage.getDate() == null) {
                time.setVisibility(View.GONE);
            } else {
                time.setVisibility(View.VISIBLE);
                time.setText(Utils.getMessageTime(responseMessage.getDate()));
            }
            // Uses the same sender test as getItemViewType, so only outgoing rows show a status
            // icon.
            if (responseMessage.getUserId() == Session.get().getProfile().getUserId()) {
                status.setVisibility(View.VISIBLE);
                // Status codes: 0 is delivered, 1 is sending and 2 is failed (tappable); any other
                // value falls back to the delivered icon. The resend dialog sets 0 on success and
                // 2 on error.
                switch (responseMessage.getStatus()) {
                    case 0:
                        status.setColorFilter(itemView.getContext().getResources().getColor(R.color.white));
                        status.setImageResource(R.drawable.ic_delivered);
                        break;
                    case 1:
                        status.setColorFilter(itemView.getContext().getResources().getColor(R.color.white));
                        status.setImageResource(R.drawable.ic_sending);
                        break;
                    case 2:
                        status.setImageResource(R.drawable.ic_fail);
                        // A fully transparent tint replaces the white tint set by the other cases,
                        // so the failure icon keeps its own colors.
                        status.setColorFilter(0);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                dialogMessageFailed(responseMessage);
                            }
                        });
                        break;
                    default:
                        status.setColorFilter(itemView.getContext().getResources().getColor(R.color.white));
                        status.setImageResource(R.drawable.ic_delivered);
                }

            } else {
                // Incoming rows hide the status icon, which a recycled holder may still show from
                // an outgoing message.
                status.setVisibility(View.GONE);

            }
        }
    }

    private class DateViewHolder extends RecyclerView.ViewHolder {
        TextView mText;

        private DateViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(R.id.text);


        }

        public void bind(ResponseMessage responseMessage) {
            // The separator row's date is shown as a day label by Utils.getChatDay.
            mText.setText(Utils.getChatDay(responseMessage.getDate(), mText.getContext()));

        }
    }

    /**
     * The positive button resends the same text; the negative button deletes the message from the
     * list shown on screen only.
     */
    private void dialogMessageFailed(ResponseMessage responseMessage) {
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.alert))
                .setMessage(R.string.failed_message)
                .setPositiveButton(R.string.resend, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The listener options turn off the exception dialog, the loader and
                        // exiting, so a failed resend only marks the message failed again.
                        Jobify.sendMessageNew(chatId, responseMessage.getText())
                                .setListener(new RequestListener<ResponseMessageBase>((JobifyActivity) activity, new RequestListener.Options().showDialogForException(false).showLoader(false).exitOnException(false).exitOnFail(false)) {
                                    @Override
                                    public void onError(Request request, Exception e) {
                                        super.onError(request, e);
                                        // On error the message goes back to status 2 and the list
                                        // is redrawn, which restores the failure icon and its tap
                                        // handler.
                                        responseMessage.setStatus(2);
                                        parent.getAdapter().notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onForeground(ResponseMessageBase responseMessageBase) {
                                        super.onForeground(responseMessageBase);
                                        // On success the server's index and date are copied onto
                                        // the local object before it is marked delivered, redrawn
                                        // and then written to the database under chatId.
                                        responseMessage.setMessageIndex(responseMessageBase.getMessageIndex());
                                        responseMessage.setStatus(0);
                                        responseMessage.setDate(responseMessageBase.getDate());
                                        parent.getAdapter().notifyDataSetChanged();
                                        DBHandler.getInstance().addSingleMessage(responseMessage, chatId);

                                    }
                                }).run();
                    }
                }).setNegativeButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ((LoadMoreAdapter) parent.getAdapter()).getObjects().remove(responseMessage);
                        // The message was removed by object rather than by index, so the whole
                        // data set is refreshed.
                        parent.getAdapter().notifyDataSetChanged();

                    }
                }).show();

        // Buttons are styled after show(), because AlertDialog only returns them once the dialog
        // has been shown.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(alertDialog.getContext().getResources().getColor(R.color.blue));
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(alertDialog.getContext().getResources().getColor(R.color.blue));
    }

}
