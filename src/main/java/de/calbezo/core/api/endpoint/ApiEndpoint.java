package de.calbezo.core.api.endpoint;

import android.app.Application;

import de.calbezo.core.api.interceptors.ApiInterceptorSource;
import de.calbezo.core.base.NetworkUtils;

/**
 * The app's view of the network for the API clients: requests go out only while the device is
 * connected.
 */
public class ApiEndpoint implements ApiInterceptorSource {

    private final Application application;

    public ApiEndpoint(Application application) {
        this.application = application;
    }

    @Override
    public boolean isNetworkAvailable() {
        return NetworkUtils.isConnected(application);
    }
}
