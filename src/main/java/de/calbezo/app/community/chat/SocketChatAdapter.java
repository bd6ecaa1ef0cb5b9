/*
 * RecyclerView adapter for the chat messages. SocketChat passes each message list from the service
 * to updateMessages, which replaces the adapter's own list. It diffs old against new, or redraws
 * everything when either list is empty. The RecyclerView reference lets it scroll back to the top
 * when the first message changes. MessageViewHolder binds one message and reports taps on the row
 * or the avatar through Callbacks.
 */
package de.calbezo.app.community.chat;

import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.R.drawable;
import app.res.R.id;
import app.res.R.layout;
import de.calbezo.core.api.ColorRes;

import de.calbezo.app.community.chat.objects.SocketChatMessage;
import de.calbezo.app.community.chat.utils.ChatMessageDiffCallback;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.ui.util.CircleTransformation;

import java.util.ArrayList;
import java.util.List;
import app.res.R.color;

public class SocketChatAdapter extends RecyclerView.Adapter<SocketChatAdapter.MessageViewHolder> {

    /**
     * The adapter's own list: updateMessages clears it and copies the new items in, so the list
     * passed in is not kept as this field.
     */
    private List<SocketChatMessage> messages = new ArrayList<>();
    private RecyclerView recyclerView;
    private Callbacks callbacks;

    public SocketChatAdapter(RecyclerView recyclerView, Callbacks callbacks) {
        this.recyclerView = recyclerView;
        this.callbacks = callbacks;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(layout.item_socket_chat_message, parent, false);
        return new MessageViewHolder(root);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.bind(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void updateMessages(List<SocketChatMessage> messages) {
        // Diffing happens only when both lists have items; an empty old or new list takes the full
        // refresh below.
        if (!this.messages.isEmpty() && !messages.isEmpty()) {
            // Cast to LinearLayoutManager, the layout manager SocketChat sets.
            LinearLayoutManager layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
            // Read before the update, so it records where the user was looking.
            int firstVisibleItemPos = layoutManager.findFirstVisibleItemPosition();
            // Id of the first item before the update. It is compared afterwards to tell whether a
            // different message now heads the list.
            long oldest = this.messages.get(0).getId();

            // The diff compares the old contents, so it must be computed before the list is
            // replaced.
            DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new ChatMessageDiffCallback(this.messages, messages));
            this.messages.clear();
            this.messages.addAll(messages);
            // Dispatched after the list holds the new items, so rebound rows read the new data.
            diffResult.dispatchUpdatesTo(this);

            // Retain scroll position if something new is added while at the top of the list
            if (firstVisibleItemPos == 0 && oldest != this.messages.get(0).getId()) {
                // The scroll waits for the next layout pass, when the diff's changes are laid out.
                // The listener then removes itself so it runs only once. For example, if the user
                // sees position 0 and a message with a new id arrives at the head, the view
                // scrolls up to it.
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        recyclerView.smoothScrollToPosition(0);
                        recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        } else {
            this.messages.clear();
            this.messages.addAll(messages);
            // Without a diff, the whole list is redrawn with no per-item animation.
            notifyDataSetChanged();
        }
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatarView;
        private final TextView nameView;
        private final TextView contentView;
        private final TextView timeView;
        private final ImageView adminFlagView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            avatarView = itemView.findViewById(id.ivUser);
            nameView = itemView.findViewById(id.tvUser);
            contentView = itemView.findViewById(id.tvContent);
            timeView = itemView.findViewById(id.tvTime);
            adminFlagView = itemView.findViewById(id.ivAdminFlag);

            // Lets links in the message text respond to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());

            itemView.setOnClickListener((v) -> {
                // The position is read at click time; NO_POSITION means the row is not bound to an
                // item, so the click is ignored.
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                callbacks.onMessageSelected(messages.get(position));
            });
            avatarView.setOnClickListener((v) -> {
                int position = getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) return;
                callbacks.onProfileImageSelected(messages.get(position));
            });
        }

        public void bind(SocketChatMessage message) {
            // Loads the avatar with the default user thumbnail as placeholder and crops it to a
            // circle keyed by "user_" plus the user id.
            ImageLoader.loadWithOptions(
                    avatarView.getContext(),
                    message.getAvatarUrl(),
                    avatarView,
                    null,
                    drawable.default_thumb_avatar_user,
                    recyclerView,
                    new CircleTransformation("user_" + message.getUserId())
            );
            nameView.setText(message.getUserName());
            contentView.setText(NetworkUtils.formatLinks(message.getContent()));
            adminFlagView.setVisibility(message.isAdmin() ? View.VISIBLE : View.GONE);
            // Admins get the flag and an accent-coloured name; everyone else gets a black name.
            nameView.setTextColor(AppContext.getColor(message.isAdmin() ? color.accent : color.black));

            // Messages older than one day show an absolute date and time. Newer ones show relative
            // text at second resolution, such as "2 hours ago".
            if (System.currentTimeMillis() - message.getDate().getTime() > DateUtils.DAY_IN_MILLIS) {
                timeView.setText(DateFormatter.format(message.getDate(), DateFormatter.Format.DATE_TIME));
            } else {
                timeView.setText(DateUtils.getRelativeTimeSpanString(message.getDate().getTime(), System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS));
            }
        }

    }

    /**
     * SocketChat implements these callbacks: an avatar tap opens the author's profile, and a row
     * tap adds a mention to the input.
     */
    public interface Callbacks {

        void onProfileImageSelected(SocketChatMessage message);

        void onMessageSelected(SocketChatMessage message);

    }
}
