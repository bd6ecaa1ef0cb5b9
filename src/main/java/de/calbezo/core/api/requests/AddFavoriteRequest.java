/*
 * Favorites a post for the current user, sending the post id in a body that gets the account token
 * just before the call.
 */
package de.calbezo.core.api.requests;

import de.calbezo.core.api.bodies.FavoriteBody;
import de.calbezo.core.api.dao.AccountManager;

import retrofit.client.Response;

public class AddFavoriteRequest extends AuthenticatedRequest<Response> {
    public AddFavoriteRequest(long postId) {
        super(Response.class, new FavoriteBody(postId));
    }

    @Override
    public Response loadDataFromNetwork() {
        return getService().addFavorite(AccountManager.getUserId(), getAuthenticatedBody());
    }
}
