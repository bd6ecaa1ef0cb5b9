package de.calbezo.core.api.model;

import java.io.Serializable;

/**
 * A user as the server sends it inside a session, a registration answer and a comment.
 * JSON: id, username, email (own user only), avatar, admin.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String username;
    private String email;
    private String avatar;
    private boolean admin;

    public long getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public boolean isAdmin() {
        return admin;
    }
}
