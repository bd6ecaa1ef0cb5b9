package de.calbezo.core.api.bodies;

/**
 * Asks for a password reset mail. JSON: username (the user name or e-mail address).
 */
public class LostPasswordBody {
    private final String username;

    public LostPasswordBody(String username) {
        this.username = username;
    }
}
