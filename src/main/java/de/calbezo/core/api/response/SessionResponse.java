package de.calbezo.core.api.response;

import de.calbezo.core.api.model.User;

import java.util.Date;

/**
 * The answer of POST /sessions. JSON: sessionId, refreshToken, expiresAt, user {id, username,
 * email, avatar, admin}.
 */
public class SessionResponse {
    private String sessionId;
    private String refreshToken;
    private Date expiresAt;
    private User user;

    public String getSessionId() {
        return sessionId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public Date getExpiresAt() {
        return expiresAt;
    }

    /** The logged-in user, null if the server sent none. */
    public User getUser() {
        return user;
    }
}
