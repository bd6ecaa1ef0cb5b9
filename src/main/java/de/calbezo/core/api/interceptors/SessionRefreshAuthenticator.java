/*
 * OkHttp authenticator that acts only on a 401 for a request carrying an X-Session-Id header, and
 * then asks a delegate for a refreshed request. The retry count travels in the X-Retry-Count
 * request header. It is read from the failed request, incremented and passed to the delegate,
 * which builds the retried request. Once the count would exceed one, null is returned and OkHttp
 * stops retrying.
 */
package de.calbezo.core.api.interceptors;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class SessionRefreshAuthenticator implements Authenticator {

    private static final String RETRY_COUNT_HEADER = "X-Retry-Count";
    private static final int MAX_RETRIES = 1;

    private SessionRefreshAuthenticatorDelegate delegate;

    public SessionRefreshAuthenticator(SessionRefreshAuthenticatorDelegate delegate){
        this.delegate = delegate;
    }

    private boolean isUnauthorized(Response response){
        return response.code() == 401;
    }

    private int getRetryCount(Response response){
        String header = response.request().header(RETRY_COUNT_HEADER);
        // A non-numeric header value throws NumberFormatException out of authenticate.
        if(header != null) return Integer.valueOf(header);
        return 0;
    }

    @Override
    public Request authenticate(Route route, Response response) {
        if(!isUnauthorized(response) || !hasSessionId(response)) return null;
        int retryCount = getRetryCount(response);
        return retryRequest(response.request(), retryCount + 1);
    }

    // Gives up once the retry limit is exceeded.
    private synchronized Request retryRequest(Request request, int retryCount){
        if(retryCount > MAX_RETRIES) return null;
        return delegate.refreshRequest(request, retryCount);
    }

    private boolean hasSessionId(Response response){
        String header = response.request().header("X-Session-Id");
        return header != null;
    }
}
