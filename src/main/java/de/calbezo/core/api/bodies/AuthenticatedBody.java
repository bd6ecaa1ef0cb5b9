package de.calbezo.core.api.bodies;

/**
 * A body that carries the session token of the logged-in user. JSON: token.
 */
public class AuthenticatedBody {
    private String token;

    public void setToken(String token) {
        this.token = token;
    }
}
