/*
 * Turns an API error code string into the matching ApiException subclass, passing the cause,
 * resource, field and message through unchanged.
 */
package de.calbezo.core.api.exceptions;

public final class ApiExceptionFactory {
    private ApiExceptionFactory() {
    }

    public static ApiException getApiException(Throwable error, String resource, String field, String code, String apiMessage) {
        byte type;
        // A null code throws NullPointerException here, because a switch on a String calls
        // hashCode.
        switch (code) {
            case "invalid":
                type = 2;
                break;
            case "unknown":
                type = 5;
                break;
            case "missing_field":
                type = 1;
                break;
            case "missing":
                type = 0;
                break;
            case "already_exists":
                type = 3;
                break;
            default:
                type = -1;
                break;
        }
        switch (type) {
            case 0:
                return new ResourceMissingException(error, resource, field, apiMessage);

            case 1:
                return new FieldMissingException(error, resource, field, apiMessage);

            case 2:
                return new FormatInvalidException(error, resource, field, apiMessage);

            case 3:
                return new ResourceAlreadyExistsException(error, resource, field, apiMessage);

            // Both "unknown" (type 5) and any unrecognized code (type -1) land here, and
            // UnknownException fixes its code to "unknown". For example, "rate_limited" comes back
            // with code "unknown".
            default:
                return new UnknownException(error, resource, field, apiMessage);
        }
    }
}
