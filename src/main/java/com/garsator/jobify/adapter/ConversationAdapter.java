/*
 * Renders conversation rows for LoadMoreAdapter, which owns the list and the paging and passes the
 * shared list in with each bind. Each row shows the first profile's circular thumbnail and name,
 * the last message text, an unread badge and the time since the last message. The holder stores
 * itself as the row view's tag and remembers the conversation it last bound. This lets the single
 * click handler created with the row find which conversation was tapped.
 */
package com.garsator.jobify.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.approteam.Jobify.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.garsator.android.utils.Utils;
import com.garsator.jobify.comm.Jobify;
import com.garsator.jobify.response.ResponseConversation;

import java.util.ArrayList;

public class ConversationAdapter implements LoadMoreAdapter.SemiAdapter<ResponseConversation> {

    private Listener mListener;

    public ConversationAdapter(Listener listener) {
        this.mListener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_conversation, parent, false);
        // This listener is attached before the holder exists, so it reaches the holder through the
        // view tag set in the ConversationHolder constructor.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConversationHolder holder = (ConversationHolder) v.getTag();
                mListener.onChatClicked(holder.mChat);
            }
        });
        return new ConversationHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, ArrayList<ResponseConversation> objects) {
        ConversationHolder conversationHolder = (ConversationHolder) holder;
        conversationHolder.bind(objects.get(position));
    }

    @Override
    public int getCount(int objectsCount) {
        // One row per conversation, with no extra header or footer cells.
        return objectsCount;
    }

    @Override
    public int getItemViewType(int position, ArrayList<ResponseConversation> mObjects) {
        // There is only one row type; LoadMoreAdapter adds two to it so it does not clash with its
        // own load-more types.
        return 0;
    }

    public static class ConversationHolder extends RecyclerView.ViewHolder {

        private ImageView mImage;
        private TextView mTextName;
        private TextView mTextMesssage;
        private TextView mMessages;
        private TextView mSince;
        /**
         * Conversation last bound to this holder; the row's click handler reads it to report the
         * tap.
         */
        private ResponseConversation mChat;


        public ConversationHolder(View itemView) {
            super(itemView);

            mImage = itemView.findViewById(R.id.image);
            mTextName = itemView.findViewById(R.id.textname);
            mTextMesssage = itemView.findViewById(R.id.textmessage);
            mMessages = itemView.findViewById(R.id.textmessages);
            mSince = itemView.findViewById(R.id.textsince);

            itemView.setTag(this);

        }

        public void bind(ResponseConversation chat) {
            this.mChat = chat;
            // Only the first profile supplies the picture and the name, so each conversation must
            // hold at least one profile.
            Glide
                    .with(itemView.getContext())
                    .load(Jobify.getThumbnail(chat.getProfiles().get(0).getProfilePicture()))
                    .apply(RequestOptions.circleCropTransform())
                    .into(mImage);
            mTextName.setText(chat.getProfiles().get(0).getFullName());
            mTextMesssage.setText(chat.getLastMessage().getText());
            // A count of zero hides the badge with GONE so it takes no space; any other count is
            // shown as its number, e.g. 3 shows "3". Visibility is set in both branches because a
            // recycled row may arrive in the other state.
            if (chat.getUnreadMessagesCount() == 0) {
                mMessages.setVisibility(View.GONE);
            } else {
                mMessages.setVisibility(View.VISIBLE);
                mMessages.setText(String.valueOf(chat.getUnreadMessagesCount()));
            }
            mSince.setText(Utils.compileDateDifference(chat.getLastMessage().getDate(), itemView.getContext()));


        }
    }

    public interface Listener {
        void onChatClicked(ResponseConversation conversation);
    }
}
