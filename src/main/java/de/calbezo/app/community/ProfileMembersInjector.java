package de.calbezo.app.community;

import d.b_2;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class ProfileMembersInjector implements b_2<Profile> {
    private Provider<Repository> repository;

    /**
     * Direct field write, so Profile.repository must stay package-visible.
     */
    public static void injectRepository(Profile instance, Repository repository) {
        instance.repository = repository;
    }
}
