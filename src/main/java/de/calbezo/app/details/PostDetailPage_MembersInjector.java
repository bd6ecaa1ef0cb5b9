package de.calbezo.app.details;

import d.b_2;

import de.calbezo.core.api.Repository;

import javax.inject.Provider;

public final class PostDetailPage_MembersInjector implements b_2<PostDetailPage> {
    private Provider<Repository> repositoryProvider;

    public static void injectRepository(PostDetailPage instance, Repository repository) {
        // Assigns the field directly, so PostDetailPage.repository must stay visible within this
        // package.
        instance.repository = repository;
    }
}
