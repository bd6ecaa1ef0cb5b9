/*
 * Supplies the session header interceptor in the same way as the connectivity factory. create() or
 * the constructor stores the module and a RepositoryHolder provider, and get() resolves the holder
 * before it delegates to the static method. That method rejects a null interceptor from the module
 * with the Preconditions message.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.calbezo.core.api.RepositoryHolder;

import javax.inject.Provider;

/**
 * Dagger factory that builds the session header interceptor through the module, resolving the
 * repository holder only when get() is called.
 */
public final class SessionHeaderInterceptorFactory implements Factory<okhttp3.Interceptor> {
    private final OkHttpClientModule module;
    private final Provider<RepositoryHolder> repositoryHolderProvider;

    public SessionHeaderInterceptorFactory(OkHttpClientModule module, Provider<RepositoryHolder> repositoryHolderProvider) {
        this.module = module;
        this.repositoryHolderProvider = repositoryHolderProvider;
    }

    public static SessionHeaderInterceptorFactory create(OkHttpClientModule module, Provider<RepositoryHolder> repositoryHolderProvider) {
        return new SessionHeaderInterceptorFactory(module, repositoryHolderProvider);
    }

    public static okhttp3.Interceptor provideSessionHeaderInterceptor(OkHttpClientModule instance, RepositoryHolder repositoryHolder) {
        okhttp3.Interceptor interceptor = instance.provideSessionHeaderInterceptor(repositoryHolder);
        // The @Provides method is non-nullable, so a null would otherwise be handed to whatever
        // injects the interceptor; the check stops it here instead.
        Preconditions.checkNotNull(interceptor, "Cannot return null from a non-@Nullable @Provides method");
        return interceptor;
    }

    @Override
    public okhttp3.Interceptor get() {
        return provideSessionHeaderInterceptor(module, repositoryHolderProvider.get());
    }
}
