package de.calbezo.core.api.interceptors;

/**
 * Tells the connectivity interceptor whether a request may go out at all.
 */
public interface ApiInterceptorSource {
    boolean isNetworkAvailable();
}
