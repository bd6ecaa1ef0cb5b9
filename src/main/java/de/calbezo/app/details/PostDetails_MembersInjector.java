package de.calbezo.app.details;

import d.b_2;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class PostDetails_MembersInjector implements b_2<PostDetails> {
    private Provider<Repository> repositoryProvider;

    public static void injectRepository(PostDetails instance, Repository repository) {
        // Assigns the field directly, so PostDetails.repository must stay package-visible.
        instance.repository = repository;
    }
}
