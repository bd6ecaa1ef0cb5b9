package de.calbezo.app.community;

import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.api.response.UploadResponse;

import io.reactivex.functions.BiFunction;

/**
 * Combines a comment list response with an order response. After PostCommentsList.access$6600 runs
 * on it, the list response itself is returned.
 */
public final class CommentsMerger implements BiFunction {

    public static final CommentsMerger INSTANCE = new CommentsMerger();

    private CommentsMerger() {
    }

    @Override
    public final Object apply(Object listResponse, Object orderResponse) throws Exception {
        ApiResponse response = (ApiResponse) listResponse;
        PostCommentsList.access$6600(response, (UploadResponse) orderResponse);
        return response;
    }
}
