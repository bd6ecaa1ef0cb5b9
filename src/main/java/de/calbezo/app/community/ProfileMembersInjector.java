/*
 * Dagger members injector for Profile. Each injectMembers call takes a Repository from the
 * provider and assigns it to the instance's repository field through the static injectRepository,
 * which can also be called on its own.
 */
package de.calbezo.app.community;

import dagger.MembersInjector;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class ProfileMembersInjector implements MembersInjector<Profile> {
    private Provider<Repository> repository;

    public ProfileMembersInjector(Provider<Repository> repository) {
        this.repository = repository;
    }

    @Override
    public void injectMembers(Profile instance) {
        injectRepository(instance, repository.get());
    }

    public static void injectRepository(Profile instance, Repository repository) {
        instance.repository = repository;
    }
}
