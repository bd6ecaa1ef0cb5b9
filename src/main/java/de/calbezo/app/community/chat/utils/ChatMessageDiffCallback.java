package de.calbezo.app.community.chat.utils;

import android.text.TextUtils;

import androidx.recyclerview.widget.DiffUtil;

import de.calbezo.app.community.chat.objects.SocketChatMessage;

import java.util.List;

/**
 * Diffs two chat message lists: a message is the same item when its id is, and shows the same
 * content when the text, writer, avatar, admin flag and time are equal. Holds the lists as given.
 */
public class ChatMessageDiffCallback extends DiffUtil.Callback {

    private final List<SocketChatMessage> oldMessages;
    private final List<SocketChatMessage> newMessages;

    public ChatMessageDiffCallback(List<SocketChatMessage> oldMessages, List<SocketChatMessage> newMessages) {
        this.oldMessages = oldMessages;
        this.newMessages = newMessages;
    }

    @Override
    public int getOldListSize() {
        return oldMessages.size();
    }

    @Override
    public int getNewListSize() {
        return newMessages.size();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        return oldMessages.get(oldItemPosition).getId() == newMessages.get(newItemPosition).getId();
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        SocketChatMessage oldMessage = oldMessages.get(oldItemPosition);
        SocketChatMessage newMessage = newMessages.get(newItemPosition);
        return TextUtils.equals(oldMessage.getContent(), newMessage.getContent())
                && TextUtils.equals(oldMessage.getUserName(), newMessage.getUserName())
                && TextUtils.equals(oldMessage.getAvatarUrl(), newMessage.getAvatarUrl())
                && oldMessage.getUserId() == newMessage.getUserId()
                && oldMessage.isAdmin() == newMessage.isAdmin()
                && oldMessage.getDate().equals(newMessage.getDate());
    }
}
