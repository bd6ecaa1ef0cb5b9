package de.calbezo.core.api.response;

import java.util.List;

/**
 * The body of a failed call: {"errors": [{"resource", "field", "code", "message", "type"}]}.
 */
public class ErrorResponse {
    private List<ErrorDetail> errors;

    public List<ErrorDetail> getErrors() {
        return errors;
    }

    /**
     * One error: code is missing, missing_field, invalid, already_exists or unknown; resource and
     * field name what it is about, e.g. resource "session" and field "session_id".
     */
    public static class ErrorDetail {
        private String resource;
        private String field;
        private String code;
        private String message;
        private String type;

        public String getResource() {
            return resource;
        }

        public String getField() {
            return field;
        }

        public String getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public String getType() {
            return type;
        }
    }
}
