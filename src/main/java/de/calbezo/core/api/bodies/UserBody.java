/*
 * Holds the three registration values exactly as they were passed in; the constructor checks none
 * of them.
 */
package de.calbezo.core.api.bodies;

/**
 * A registration. JSON: username, email, password.
 */
public class UserBody {
    private final String username;
    private final String email;
    private final String password;

    public UserBody(String username, String email, String password) {
        this.username = username;
        this.email = email;
        this.password = password;
    }
}
