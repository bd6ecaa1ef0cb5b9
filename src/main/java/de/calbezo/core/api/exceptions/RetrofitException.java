package de.calbezo.core.api.exceptions;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Retrofit;

/**
 * An HTTP error response together with the Retrofit that made the call, so the error body can be
 * read with the same converters as a successful body.
 */
public class RetrofitException extends HttpException {

    private final transient Retrofit retrofit;

    public RetrofitException(HttpException cause, Retrofit retrofit) {
        super(cause.response());
        initCause(cause);
        this.retrofit = retrofit;
    }

    /**
     * Converts the error body to the given type. An empty body gives null.
     */
    public <T> T getErrorBodyAs(Class<T> type) throws IOException {
        ResponseBody errorBody = response().errorBody();
        if (errorBody == null) {
            return null;
        }
        return retrofit.<T>responseBodyConverter(type, new Annotation[0]).convert(errorBody);
    }
}
