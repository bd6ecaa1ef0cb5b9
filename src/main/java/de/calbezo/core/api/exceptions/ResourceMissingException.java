/*
 * API error whose code is fixed to "missing", built by the factory for that code.
 */
package de.calbezo.core.api.exceptions;

public class ResourceMissingException extends ApiException {
    ResourceMissingException(Throwable error, String resource, String field, String apiMessage) {
        super(error, resource, field, "missing", apiMessage);
    }
}
