/*
 * Backs the message list with a list kept oldest first, which the detail fragment edits through
 * add, replace and remove. Rows from the current user get their own layout as view type 1, and all
 * other rows get the default layout. Stable ids come from the hash of each message id, so every
 * row needs a non-null message id.
 */
package com.garlevio.android.voicestorm.messaging;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.garlevio.android.voicestorm.customviews.MessageView;
import com.garlevio.dsapi.v1.DsApiCurrentUser;
import com.garlevio.dsapi.v1.type.DsApiConversationMessage;
import com.sage.voices.R;

import java.util.List;

class MessageListAdapter extends RecyclerView.Adapter {

    List<DsApiConversationMessage> messages;

    public MessageListAdapter(List<DsApiConversationMessage> messages) {
        this.messages = messages;
        setHasStableIds(true);
    }

    public void addMessage(DsApiConversationMessage message) {
        messages.add(message);
        // Appends at the end: with four rows, the new message lands at position 4.
        notifyItemInserted(messages.size() - 1);
    }

    public void replaceMessage(String id, DsApiConversationMessage message) {

        // Searches from the newest end and stops at the first match, so if two rows share an id
        // only the later one changes. With no match, the list is unchanged.
        for(int i = messages.size() - 1; i > -1; i--) {

            if(id.equals(messages.get(i).conversationMessageId)) {
                messages.set(i, message);
                notifyItemChanged(i);
                break;
            }
        }
    }

    public void removeMessage(DsApiConversationMessage message) {

        for(int i = messages.size() - 1; i > -1; i--) {

            // Matches by text rather than id: with rows "hi", "ok", "hi", the row at position 2 is
            // removed.
            if(message.messageText.equals(messages.get(i).messageText)) {
                messages.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        int res;
        switch(viewType) {
            case 1: {
                res = R.layout.item_conversation_message_user;
                break;
            }
            default: {
                res = R.layout.item_conversation_message_default;
                break;
            }
        }

        return new MessageViewHolder((MessageView) LayoutInflater.from(parent.getContext()).inflate(res, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MessageViewHolder)holder).bind(getMessage(position));
    }

    @Override
    public int getItemViewType(int position) {

        DsApiConversationMessage message = getMessage(position);

        // message is null only when position is past the end, and such a row falls back to the
        // default layout.
        if (message != null && message.userId == DsApiCurrentUser.getInstance().getUserId()) {
            return 1;
        }

        return 0;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public long getItemId(int position) {
        return getMessage(position).conversationMessageId.hashCode();
    }

    public DsApiConversationMessage getMessage(int position) {
        // Returns null instead of throwing for a position at or past the end.
        return position < messages.size() ? messages.get(position) : null;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        MessageView messageView;

        public MessageViewHolder(MessageView itemView) {
            super(itemView);

            messageView = itemView;
        }

        public void bind(DsApiConversationMessage message) {
            if(messageView != null) {
                messageView.bind(message);
            }
        }
    }
}
