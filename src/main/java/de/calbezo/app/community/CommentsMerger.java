package de.calbezo.app.community;

import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.api.response.UploadResponse;

import io.reactivex.functions.BiFunction;

/**
 * Combines a comment's create response with its image upload response. After
 * PostCommentsList.attachUploadedImage runs on it, the create response itself is returned.
 */
public final class CommentsMerger implements BiFunction {

    public static final CommentsMerger INSTANCE = new CommentsMerger();

    private CommentsMerger() {
    }

    @Override
    public final Object apply(Object createResponse, Object uploadResponse) throws Exception {
        ApiResponse response = (ApiResponse) createResponse;
        PostCommentsList.attachUploadedImage(response, (UploadResponse) uploadResponse);
        return response;
    }
}
