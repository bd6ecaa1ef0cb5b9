/*
 * Builds an ApiEndpoint, which tells the connectivity interceptor whether the device is online,
 * from an Application supplied through a Provider.
 */
package de.calbezo.core.api.endpoint;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

/**
 * Builds the ApiEndpoint from the Application, resolving the provider on each get().
 */
public final class ApiEndpointFactory implements Factory<ApiEndpoint> {
    private final Provider<Application> applicationProvider;

    public ApiEndpointFactory(Provider<Application> applicationProvider) {
        this.applicationProvider = applicationProvider;
    }

    public static ApiEndpointFactory create(Provider<Application> applicationProvider) {
        return new ApiEndpointFactory(applicationProvider);
    }

    public static ApiEndpoint newInstance(Application application) {
        return new ApiEndpoint(application);
    }

    @Override
    public ApiEndpoint get() {
        // Every call returns a new ApiEndpoint; the static newInstance builds one straight from an
        // Application, without the provider.
        return newInstance(applicationProvider.get());
    }
}
