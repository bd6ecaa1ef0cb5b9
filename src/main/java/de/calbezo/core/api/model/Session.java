package de.calbezo.core.api.model;

import de.calbezo.core.api.response.SessionResponse;

/**
 * A server session: the id sent as X-Session-Id, the refresh token that opens the next session
 * without the password, and when the session ends. Kept in the preferences as JSON: sessionId,
 * refreshToken, expiresAt (epoch milliseconds, 0 if the server gave no end).
 */
public class Session {
    private String sessionId;
    private String refreshToken;
    private long expiresAt;

    public Session(SessionResponse response) {
        this.sessionId = response.getSessionId();
        this.refreshToken = response.getRefreshToken();
        this.expiresAt = response.getExpiresAt() != null ? response.getExpiresAt().getTime() : 0L;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    /** True while the session has an id and has not ended. */
    public boolean isValid() {
        return sessionId != null && (expiresAt == 0L || System.currentTimeMillis() < expiresAt);
    }
}
