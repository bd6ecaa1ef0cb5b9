/*
 * Produces the session refresh authenticator. get() resolves the RepositoryHolder and calls the
 * module through the static proxy, which rejects a null result. The holder is passed as an object,
 * so the delegate reads the repository only at refresh time and also sees one set later by
 * provideRepository.
 */
package de.calbezo.core.api.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import de.calbezo.core.api.RepositoryHolder;

import javax.inject.Provider;

import okhttp3.Authenticator;

public final class OkHttpClientModule_ProvideSessionRefreshAuthenticatorFactory implements Factory<Authenticator> {
    private final OkHttpClientModule module;

    private final Provider<RepositoryHolder> repositoryHolderProvider;

    public OkHttpClientModule_ProvideSessionRefreshAuthenticatorFactory(OkHttpClientModule module,
                                                                        Provider<RepositoryHolder> repositoryHolderProvider) {
        this.module = module;
        this.repositoryHolderProvider = repositoryHolderProvider;
    }

    @Override
    public Authenticator get() {
        // Each call builds a new authenticator; authenticators that share one holder see the same
        // repository.
        return proxyProvideSessionRefreshAuthenticator(module, repositoryHolderProvider.get());
    }

    public static OkHttpClientModule_ProvideSessionRefreshAuthenticatorFactory create(OkHttpClientModule module,
                                                Provider<RepositoryHolder> repositoryHolderProvider) {
        return new OkHttpClientModule_ProvideSessionRefreshAuthenticatorFactory(module, repositoryHolderProvider);
    }

    /** Proxies {@link OkHttpClientModule#provideSessionRefreshAuthenticator(RepositoryHolder)}. */
    public static Authenticator proxyProvideSessionRefreshAuthenticator(
            OkHttpClientModule instance, RepositoryHolder repositoryHolder) {
        return Preconditions.checkNotNull(
                instance.provideSessionRefreshAuthenticator(repositoryHolder),
                "Cannot return null from a non-@Nullable @Provides method");
    }
}
