package de.calbezo.core.api.model;

import de.calbezo.core.base.Identifiable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * A comment on a post, or a reply to a comment. JSON: id, postId, postTitle, parentId (replies
 * only), userId (0 for guests), userName, authorName, avatarUrl, user {id, username, avatar,
 * admin}, content, message, date, createdAt, published, helpful, device (e.g. "android"),
 * replyCount, images [{url, thumbnailUrl}].
 */
public class Comment implements Identifiable, Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private long postId;
    private String postTitle;
    private Long parentId;
    private long userId;
    private String userName;
    private String authorName;
    private String avatarUrl;
    private User user;
    private String content;
    private String message;
    private Date date;
    private Date createdAt;
    private boolean published = true;
    private boolean helpful;
    private String device;
    private int replyCount;
    private List<CommentImage> images = new ArrayList<>();

    /** For Gson, so that the field defaults above apply to what the JSON leaves out. */
    private Comment() {
    }

    /** An image attached to a comment. */
    public static class CommentImage implements Serializable {
        private static final long serialVersionUID = 1L;

        private String url;
        private String thumbnailUrl;

        public String getUrl() {
            return url;
        }

        public String getThumbnailUrl() {
            return thumbnailUrl;
        }
    }

    /** An image just uploaded for a comment, shown with it until the comment is loaded again. */
    public static class Attachment extends CommentImage {
        private static final long serialVersionUID = 1L;

        public Attachment(String url, String thumbnailUrl) {
            super.url = url;
            super.thumbnailUrl = thumbnailUrl;
        }
    }

    @Override
    public long getId() {
        return id;
    }

    public long getPostId() {
        return postId;
    }

    public String getPostTitle() {
        return postTitle;
    }

    /** The comment this one replies to, null for a top-level comment. */
    public Long getParentId() {
        return parentId;
    }

    public boolean isReply() {
        return parentId != null;
    }

    /** The author's user id, 0 for a guest. */
    public long getUserId() {
        return userId;
    }

    /** The registered author, null for a guest. */
    public User getUser() {
        return user;
    }

    public String getUserName() {
        return userName;
    }

    /** The name shown as the author; the user name when the server sends no other. */
    public String getAuthorName() {
        return authorName != null ? authorName : userName;
    }

    public String getAvatarUrl() {
        return avatarUrl != null || user == null ? avatarUrl : user.getAvatar();
    }

    public String getContent() {
        return content;
    }

    /** The text as a plain message; the content when the server sends no other. */
    public String getMessage() {
        return message != null ? message : content;
    }

    public Date getDate() {
        return date;
    }

    /** When the comment was written; the date when the server sends no other. */
    public Date getCreatedAt() {
        return createdAt != null ? createdAt : date;
    }

    /** False while the comment waits for moderation. */
    public boolean isPublished() {
        return published;
    }

    public boolean isHelpful() {
        return helpful;
    }

    /** The kind of device the comment was written on, e.g. "android", "ios" or "web". */
    public String getDevice() {
        return device;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public boolean hasReplies() {
        return replyCount > 0;
    }

    public List<CommentImage> getImages() {
        return images;
    }

    /** Shows the given images with the comment in place of the ones it had. */
    public void setAttachments(Attachment[] attachments) {
        images = new ArrayList<CommentImage>(Arrays.asList(attachments));
    }
}
