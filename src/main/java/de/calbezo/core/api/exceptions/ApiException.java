/*
 * Base for errors the API reports about a resource field. It holds the resource, field, error code
 * and API message, and folds them into one readable message. Each subclass fixes the code. The
 * constructor is package-private, so instances can only be built within this package.
 */
package de.calbezo.core.api.exceptions;

public abstract class ApiException extends Exception {
    private final String resource;
    private final String field;
    private final String code;
    private final String apiMessage;

    ApiException(Throwable error, String resource, String field, String code, String apiMessage) {
        super(exceptionMessage(resource, field, code, apiMessage), error);
        this.resource = resource;
        this.field = field;
        this.code = code;
        this.apiMessage = apiMessage;
    }

    private static String exceptionMessage(String resource, String field, String code, String apiMessage) {
        return String.format("Resource %s with field %s has %s; %s", resource, field, code, apiMessage);
    }

    public String getApiMessage() {
        return apiMessage;
    }

    public String getCode() {
        return code;
    }

    public String getField() {
        return field;
    }

    public String getResource() {
        return resource;
    }

    @Override
    public String toString() {
        // Rebuilt from the getters, so it matches the message passed to the superclass.
        return exceptionMessage(getResource(), getField(), getCode(), getApiMessage());
    }
}
