package de.calbezo.core.api.bodies;

/**
 * Adds a post to the user's favourites. JSON: token, postId.
 */
public class FavoriteBody extends AuthenticatedBody {
    private final long postId;

    public FavoriteBody(long postId) {
        this.postId = postId;
    }
}
