/*
 * API error for a required field that was absent, fixed to code "missing_field".
 */
package de.calbezo.core.api.exceptions;

public class FieldMissingException extends ApiException {
    FieldMissingException(Throwable error, String resource, String field, String apiMessage) {
        super(error, resource, field, "missing_field", apiMessage);
    }
}
