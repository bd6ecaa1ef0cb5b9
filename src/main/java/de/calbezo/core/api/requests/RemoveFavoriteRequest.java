/*
 * Removes a post from the current user's favorites. The post id is passed as its own argument, and
 * the body is a plain AuthenticatedBody that receives the token.
 */
package de.calbezo.core.api.requests;

import de.calbezo.core.api.bodies.AuthenticatedBody;
import de.calbezo.core.api.dao.AccountManager;

import retrofit.client.Response;

public class RemoveFavoriteRequest extends AuthenticatedRequest<Response> {

    private final long postId;

    public RemoveFavoriteRequest(long postId) {
        super(Response.class, new AuthenticatedBody());
        this.postId = postId;
    }

    @Override
    public Response loadDataFromNetwork() {
        return getService().removeFavorite(postId, AccountManager.getUserId(), getAuthenticatedBody());
    }
}
