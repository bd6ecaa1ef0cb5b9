/*
 * API error whose code is fixed to "already_exists", built by the factory for that code.
 */
package de.calbezo.core.api.exceptions;

public class ResourceAlreadyExistsException extends ApiException {
    ResourceAlreadyExistsException(Throwable error, String resource, String field, String apiMessage) {
        super(error, resource, field, "already_exists", apiMessage);
    }
}
