package de.calbezo.core.api;

import de.calbezo.core.api.model.FixedContents;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.api.util.PostListUtils;

import io.reactivex.functions.BiFunction;

/**
 * Captures index once, then applies it to every pair of results it combines.
 */
public final class CommentUpdater  implements BiFunction {

    private final int index;

    public CommentUpdater(int index) {
        this.index = index;
    }

    @Override
    public final Object apply(Object obj, Object obj2) throws Exception{
        // It returns the first argument itself. The result only differs if insertContents changes
        // posts in place.
        PostWrapper posts = (PostWrapper) obj;
        PostListUtils.insertContents(posts, ((FixedContents) obj2).getContents(), index);
        return posts;
    }
}
