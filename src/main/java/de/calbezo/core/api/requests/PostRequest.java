/*
 * Fetches a single post by a string id, without any account token.
 */
package de.calbezo.core.api.requests;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

import de.calbezo.core.api.MainApiService;
import de.calbezo.core.api.model.Post;

public class PostRequest extends RetrofitSpiceRequest<Post, MainApiService> {
    private final String postId;

    public PostRequest(String postId) {
        super(Post.class, MainApiService.class);
        this.postId = postId;
    }

    @Override
    public Post loadDataFromNetwork() {
        // The String argument selects a different getPost overload from the long ids that
        // PostFetchRequest uses.
        return getService().getPost(postId);
    }
}
