/*
 * Builds a retried request after a session refresh. Null means no retry.
 */
package de.calbezo.core.api.interceptors;

import okhttp3.Request;

public interface SessionRefreshAuthenticatorDelegate {
    Request refreshRequest(Request request, int retryCount);
}
