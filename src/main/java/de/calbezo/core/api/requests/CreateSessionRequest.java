package de.calbezo.core.api.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.bodies.PasswordSessionBody;
import de.calbezo.core.api.bodies.SessionBody;
import de.calbezo.core.api.bodies.TokenSessionBody;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.response.SessionResponse;

public class CreateSessionRequest extends RetrofitSpiceRequest<SessionResponse, MainApiService> {

    private final SessionBody body;

    public CreateSessionRequest(String refreshToken, String username, String password) {
        super(SessionResponse.class, MainApiService.class);

        // A refresh token takes precedence and the username and password are then ignored;
        // otherwise both go into the body even if null. The client id is read at construction.
        if (refreshToken != null)
            this.body = new TokenSessionBody(AccountManager.getClientId(), refreshToken);
        else
            this.body = new PasswordSessionBody(AccountManager.getClientId(), username, password);
    }

    @Override
    public SessionResponse loadDataFromNetwork() {
        return getService().createSession(body);
    }
}
