/*
 * Supplies the Repository by calling RepositoryModule.provideRepository through a static proxy.
 * The constructor and create() only store the six providers. get() resolves the application, the
 * services and the holder directly, but wraps the OkHttp client provider in DoubleCheck.lazy, so
 * the client is built only when the module calls get() on it, and at most once per Lazy. Each
 * get() creates a new ApiRepository and passes it to the holder's setRepository.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;

import dagger.Lazy;
import dagger.internal.DoubleCheck;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.calbezo.core.api.ReactiveApiService;
import de.calbezo.core.api.ReactiveDataApiService;
import de.calbezo.core.api.ReactivePushApiService;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.RepositoryHolder;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class RepositoryModule_ProvideRepositoryFactory implements Factory<Repository> {
    private final RepositoryModule module;

    private final Provider<Application> applicationProvider;

    /**
     * Held as a plain Provider; get() wraps it in a Lazy instead of calling it.
     */
    private final Provider<OkHttpClient> okHttpClientProvider;

    /**
     * Each service provider is resolved once per get(), and the module passes the value straight
     * into the ApiRepository constructor.
     */
    private final Provider<ReactiveApiService> apiServiceProvider;

    private final Provider<ReactiveDataApiService> dataApiServiceProvider;

    private final Provider<ReactivePushApiService> pushApiServiceProvider;

    /**
     * The module uses the holder only to hand it the new repository.
     */
    private final Provider<RepositoryHolder> repositoryHolderProvider;

    public RepositoryModule_ProvideRepositoryFactory(RepositoryModule module,
                                                     Provider<Application> applicationProvider, Provider<OkHttpClient> okHttpClientProvider,
                                                     Provider<ReactiveApiService> apiServiceProvider,
                                                     Provider<ReactiveDataApiService> dataApiServiceProvider,
                                                     Provider<ReactivePushApiService> pushApiServiceProvider,
                                                     Provider<RepositoryHolder> repositoryHolderProvider) {
        this.module = module;
        this.applicationProvider = applicationProvider;
        this.okHttpClientProvider = okHttpClientProvider;
        this.apiServiceProvider = apiServiceProvider;
        this.dataApiServiceProvider = dataApiServiceProvider;
        this.pushApiServiceProvider = pushApiServiceProvider;
        this.repositoryHolderProvider = repositoryHolderProvider;
    }

    @Override
    public Repository get() {
        // Arguments are evaluated left to right: application, the Lazy wrapper, the three
        // services, then the holder. All of them exist before the client is built inside
        // provideRepository.
        return proxyProvideRepository(module, applicationProvider.get(),
                DoubleCheck.lazy(okHttpClientProvider), apiServiceProvider.get(),
                dataApiServiceProvider.get(), pushApiServiceProvider.get(),
                repositoryHolderProvider.get());
    }

    /**
     * Mirrors the constructor's parameter order; no provider is resolved here.
     */
    public static RepositoryModule_ProvideRepositoryFactory create(RepositoryModule module,
                                             Provider<Application> applicationProvider, Provider<OkHttpClient> okHttpClientProvider,
                                             Provider<ReactiveApiService> apiServiceProvider,
                                             Provider<ReactiveDataApiService> dataApiServiceProvider,
                                             Provider<ReactivePushApiService> pushApiServiceProvider,
                                             Provider<RepositoryHolder> repositoryHolderProvider) {
        return new RepositoryModule_ProvideRepositoryFactory(module, applicationProvider, okHttpClientProvider, apiServiceProvider,
                dataApiServiceProvider, pushApiServiceProvider, repositoryHolderProvider);
    }

    /** Proxies {@link RepositoryModule#provideRepository(Application, Lazy, ReactiveApiService, ReactiveDataApiService, ReactivePushApiService, RepositoryHolder)}. */
    public static Repository proxyProvideRepository(RepositoryModule instance,
                                                    Application application, Lazy<OkHttpClient> okHttpClient,
                                                    ReactiveApiService apiService,
                                                    ReactiveDataApiService dataApiService,
                                                    ReactivePushApiService pushApiService,
                                                    RepositoryHolder repositoryHolder) {
        // The null check guards only the return value; by the time it runs, the holder already has
        // the repository.
        return Preconditions.checkNotNull(instance.provideRepository(application, okHttpClient,
                apiService, dataApiService, pushApiService, repositoryHolder),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
