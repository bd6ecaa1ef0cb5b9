package de.calbezo.core.api;

import de.calbezo.core.api.model.FixedContents;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.api.util.PostListUtils;

import io.reactivex.functions.BiFunction;

/**
 * Captures index once, then applies it to every pair of results it combines.
 */
public final class CommentUpdater implements BiFunction<PostWrapper, FixedContents, PostWrapper> {

    private final int index;

    public CommentUpdater(int index) {
        this.index = index;
    }

    @Override
    public final PostWrapper apply(PostWrapper posts, FixedContents fixedContents) throws Exception{
        // It returns the first argument itself. The result only differs if insertContents changes
        // posts in place.
        PostListUtils.insertContents(posts, fixedContents.getContents(), index);
        return posts;
    }
}
