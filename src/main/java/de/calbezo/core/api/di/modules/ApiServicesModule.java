/*
 * Turns a Retrofit instance into implementations of the three reactive service interfaces through
 * retrofit.create, so the base URL and adapters come from whichever Retrofit is passed in.
 */
package de.calbezo.core.api.di.modules;

import de.calbezo.core.api.ReactiveApiService;
import de.calbezo.core.api.ReactiveDataApiService;
import de.calbezo.core.api.ReactivePushApiService;

import retrofit2.Retrofit;

public class ApiServicesModule {

    ReactiveApiService provideReactiveApiService(Retrofit retrofit) {
        return retrofit.create(ReactiveApiService.class);
    }

    ReactiveDataApiService provideReactiveDataApiService(Retrofit retrofit) {
        return retrofit.create(ReactiveDataApiService.class);
    }

    ReactivePushApiService provideReactivePushApiService(Retrofit retrofit) {
        return retrofit.create(ReactivePushApiService.class);
    }
}
