package de.calbezo.core.api.response;

/**
 * A token issued by POST /tokens/{type}, e.g. the JWT for the chat. JSON: token.
 */
public class TokenResponse {
    private String token;

    public String getToken() {
        return token;
    }
}
