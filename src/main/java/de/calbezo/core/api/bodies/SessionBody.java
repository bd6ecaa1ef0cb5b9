package de.calbezo.core.api.bodies;

/**
 * The body of POST /sessions. JSON: clientId, and either username and password or refreshToken.
 * The fields of both kinds live here because Retrofit 2 writes a body with the adapter of the
 * declared parameter type, which would leave out fields declared in a subclass.
 */
public abstract class SessionBody {
    private final String clientId;
    private final String username;
    private final String password;
    private final String refreshToken;

    SessionBody(String clientId, String username, String password, String refreshToken) {
        this.clientId = clientId;
        this.username = username;
        this.password = password;
        this.refreshToken = refreshToken;
    }
}
