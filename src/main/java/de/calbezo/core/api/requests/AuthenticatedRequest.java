/*
 * Base for Robospice Retrofit requests against MainApiService whose body needs the account token.
 */
package de.calbezo.core.api.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.bodies.AuthenticatedBody;
import de.calbezo.core.api.dao.AccountManager;

public abstract class AuthenticatedRequest<T> extends RetrofitSpiceRequest<T, MainApiService> {
    private final AuthenticatedBody body;

    public AuthenticatedRequest(Class<T> clazz, AuthenticatedBody body) {
        super(clazz, MainApiService.class);
        this.body = body;
    }

    public AuthenticatedBody getAuthenticatedBody() {
        // The token is written into the body on each call, so it matches the account key at send
        // time. A null body is returned as is.
        if (body != null) body.setToken(getAccountToken());
        return body;
    }

    public String getAccountToken() {
        return AccountManager.getAccountKey();
    }
}
