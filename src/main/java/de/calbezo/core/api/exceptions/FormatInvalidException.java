/*
 * API error for a field whose value was rejected, fixed to code "invalid".
 */
package de.calbezo.core.api.exceptions;

public class FormatInvalidException extends ApiException {
    FormatInvalidException(Throwable error, String resource, String field, String apiMessage) {
        super(error, resource, field, "invalid", apiMessage);
    }
}
