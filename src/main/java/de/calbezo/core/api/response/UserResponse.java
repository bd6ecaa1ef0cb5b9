package de.calbezo.core.api.response;

/**
 * The answer of POST /users (registration): JSON {"user": {id, username, email, avatar}}. The
 * caller only needs to know that the registration succeeded.
 */
public class UserResponse {
}
