package de.calbezo.core.api.shouts;

/**
 * The answer of the chat API's GET /get_new_shouts/: the shouts written since a time stamp. No
 * caller reads it; the live chat uses its socket.
 */
public class NewShoutsResponse {
}
