package de.calbezo.core.api.response;

/**
 * The answer of POST /users/lost-password. JSON: available, whether an account with that name
 * exists (and a reset mail went out).
 */
public class LostPasswordResponse {
    private Boolean available;

    public Boolean isAvailable() {
        return available;
    }
}
