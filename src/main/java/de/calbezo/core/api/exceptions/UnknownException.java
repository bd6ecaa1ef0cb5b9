/*
 * API error fixed to code "unknown", the factory's fallback for unrecognized codes.
 */
package de.calbezo.core.api.exceptions;

public class UnknownException extends ApiException {
    UnknownException(Throwable error, String resource, String field, String apiMessage) {
        super(error, resource, field, "unknown", apiMessage);
    }
}
