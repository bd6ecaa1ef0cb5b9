package de.calbezo.core.api.bodies;

/**
 * A session request with the refresh token of an earlier session (or another login token).
 */
public class TokenSessionBody extends SessionBody {

    public TokenSessionBody(String clientId, String token) {
        super(clientId, null, null, token);
    }
}
