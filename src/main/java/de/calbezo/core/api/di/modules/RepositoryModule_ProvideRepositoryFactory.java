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

/**
 * Nothing is cached here. Each get() builds a fresh ApiRepository and registers it in the holder,
 * so the holder returns the most recent one.
 */
public final class RepositoryModule_ProvideRepositoryFactory implements Factory<Repository> {
    private final RepositoryModule module;

    private final Provider<Application> applicationProvider;

    private final Provider<OkHttpClient> okHttpClientProvider;

    private final Provider<ReactiveApiService> apiServiceProvider;

    private final Provider<ReactiveDataApiService> dataApiServiceProvider;

    private final Provider<ReactivePushApiService> pushApiServiceProvider;

    private final Provider<RepositoryHolder> repositoryHolderProvider;

    public RepositoryModule_ProvideRepositoryFactory(RepositoryModule module,
                                                     Provider<Application> provider2, Provider<OkHttpClient> provider3,
                                                     Provider<ReactiveApiService> provider4,
                                                     Provider<ReactiveDataApiService> provider5,
                                                     Provider<ReactivePushApiService> provider6,
                                                     Provider<RepositoryHolder> provider7) {
        this.module = module;
        this.applicationProvider = provider2;
        this.okHttpClientProvider = provider3;
        this.apiServiceProvider = provider4;
        this.dataApiServiceProvider = provider5;
        this.pushApiServiceProvider = provider6;
        this.repositoryHolderProvider = provider7;
    }

    @Override
    public Repository get() {
        // The client provider is passed wrapped as the Lazy that provideRepository expects. The
        // module calls get() on it straight away.
        return proxyProvideRepository(module, applicationProvider.get(),
                DoubleCheck.lazy(okHttpClientProvider), apiServiceProvider.get(),
                dataApiServiceProvider.get(), pushApiServiceProvider.get(),
                repositoryHolderProvider.get());
    }

    public static RepositoryModule_ProvideRepositoryFactory create(RepositoryModule module,
                                             Provider<Application> provider2, Provider<OkHttpClient> provider3,
                                             Provider<ReactiveApiService> provider4,
                                             Provider<ReactiveDataApiService> provider5,
                                             Provider<ReactivePushApiService> provider6,
                                             Provider<RepositoryHolder> provider7) {
        return new RepositoryModule_ProvideRepositoryFactory(module, provider2, provider3, provider4,
                provider5, provider6, provider7);
    }

    /** Proxies {@link RepositoryModule#provideRepository(Application, Lazy, ReactiveApiService, ReactiveDataApiService, ReactivePushApiService, RepositoryHolder)}. */
    public static Repository proxyProvideRepository(RepositoryModule instance,
                                                    Application application, Lazy<OkHttpClient> okHttpClient,
                                                    ReactiveApiService apiService,
                                                    ReactiveDataApiService dataApiService,
                                                    ReactivePushApiService pushApiService,
                                                    RepositoryHolder repositoryHolder) {
        // A null repository throws NullPointerException with this message. Registration in the
        // holder has already happened by then.
        return Preconditions.checkNotNull(instance.provideRepository(application, okHttpClient,
                apiService, dataApiService, pushApiService, repositoryHolder),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
