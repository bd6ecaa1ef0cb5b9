/*
 * Fetches one post by id, or a random post for the RANDOM_POST_ID value, optionally passing the
 * account token.
 */
package de.calbezo.core.api.requests;

import de.calbezo.core.api.model.Post;

public class PostFetchRequest extends AuthenticatedRequest<Post> {

    public static final long RANDOM_POST_ID = -1;
    private final long postId;
    private final boolean withAuth;

    public PostFetchRequest(long postId, boolean withAuth) {
        // No body is given, so getAuthenticatedBody would return null. The token is read directly
        // through getAccountToken instead.
        super(Post.class, null);
        this.postId = postId;
        this.withAuth = withAuth;
    }

    @Override
    public Post loadDataFromNetwork() {
        if (postId == RANDOM_POST_ID)
            return getService().getRandomPost();

        return withAuth
                ? getService().getPost(postId, getAccountToken())
                : getService().getPost(postId);
    }
}
