/*
 * Assigns a ShopsList's repository and meta fields from Dagger providers. The static inject
 * methods write the package-private fields directly. injectMembers asks each provider for a value
 * on every call and sets repository before meta.
 */
package de.calbezo.app.shops;

import de.calbezo.core.api.Meta;
import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class ShopsListMembersInjector implements dagger.MembersInjector<ShopsList> {

    public static void injectRepository(ShopsList instance, Repository repository) {
        instance.repository = repository;
    }
	public static void injectMeta(ShopsList instance, Meta meta) {
        instance.meta = meta;
    }

    private Provider<Meta> metaProvider;
	private Provider<Repository> repositoryProvider;

    public ShopsListMembersInjector(Provider<Meta> metaProvider, Provider<Repository> repositoryProvider) {
        this.metaProvider = metaProvider;
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public void injectMembers(ShopsList instance) {
        injectRepository(instance, repositoryProvider.get());
        injectMeta(instance, metaProvider.get());
    }
}
