package de.calbezo.app.posts;

import de.calbezo.core.api.Repository;

public final class FeedFilterMembersInjector {

    /**
     * Writes the field directly, so FeedFilter.repository must stay visible in this package.
     */
    public static void injectRepository(FeedFilter instance, Repository repository) {
        instance.repository = repository;
    }
}
