package de.calbezo.app.community.chat.objects;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One message of the live chat as the chat socket sends it:
 * {id, userId, username, avatar, admin, text, createdAt}. Guests write with user id 0.
 */
public class SocketChatMessage {

    @SerializedName("id")
    private long id;
    @SerializedName("userId")
    private long userId;
    @SerializedName("username")
    private String userName;
    @SerializedName("avatar")
    private String avatarUrl;
    @SerializedName("admin")
    private boolean admin;
    @SerializedName("text")
    private String content;
    @SerializedName("createdAt")
    private Date date;

    public long getId() {
        return id;
    }

    public long getUserId() {
        return userId;
    }

    /**
     * The profile of the writer is the profile of its user, so this is the user id (0 for guests).
     */
    public long getProfileId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean isAdmin() {
        return admin;
    }

    public String getContent() {
        return content;
    }

    /**
     * The time the message was written.
     */
    public Date getDate() {
        return date;
    }
}
