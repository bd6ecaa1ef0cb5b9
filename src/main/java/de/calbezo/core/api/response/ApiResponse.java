package de.calbezo.core.api.response;

/**
 * The answer of a create call: the created object and the transaction token from the
 * X-Api-Transaction-Id header, which a following upload for that object sends back as
 * transaction_id.
 */
public class ApiResponse<T> {
    private final String token;
    private final T data;

    public ApiResponse(String token, T data) {
        this.token = token;
        this.data = data;
    }

    public String getToken() {
        return token;
    }

    public T getData() {
        return data;
    }
}
