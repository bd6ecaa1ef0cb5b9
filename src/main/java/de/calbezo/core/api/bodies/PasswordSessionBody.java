package de.calbezo.core.api.bodies;

/**
 * A session request with user name and password.
 */
public class PasswordSessionBody extends SessionBody {

    public PasswordSessionBody(String clientId, String username, String password) {
        super(clientId, username, password, null);
    }
}
