package de.calbezo.core.api.bodies;

/**
 * A new comment or reply. JSON: username, email (who writes, needed for guests), message.
 */
public class CommentBody {
    private final String username;
    private final String email;
    private final String message;

    public CommentBody(String username, String email, String message) {
        this.username = username;
        this.email = email;
        this.message = message;
    }
}
