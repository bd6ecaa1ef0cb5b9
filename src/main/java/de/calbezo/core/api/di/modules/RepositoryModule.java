/*
 * Builds the ApiRepository from the application, the three reactive services and the OkHttp
 * client, then registers it in the RepositoryHolder before returning it.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;

import dagger.Lazy;

import de.calbezo.core.api.ApiRepository;
import de.calbezo.core.api.ReactiveApiService;
import de.calbezo.core.api.ReactiveDataApiService;
import de.calbezo.core.api.ReactivePushApiService;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.RepositoryHolder;

import okhttp3.OkHttpClient;

public class RepositoryModule {

    Repository provideRepository(
            Application application,
            Lazy<OkHttpClient> okHttpClient, ReactiveApiService apiService,
            ReactiveDataApiService dataApiService,
            ReactivePushApiService pushApiService,
            RepositoryHolder repositoryHolder) {
        // The Lazy is resolved right away, inside this call, so the client is first built here.
        ApiRepository repository = new ApiRepository(application, okHttpClient.get(),
                apiService, dataApiService, pushApiService);
        // Code that holds this same RepositoryHolder reaches the repository only after this call.
        repositoryHolder.setRepository(repository);
        return repository;
    }
}
