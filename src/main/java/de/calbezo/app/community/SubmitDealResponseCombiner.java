/*
 * Stateless RxJava BiFunction, used through the singleton INSTANCE, that pairs a post response
 * with an upload response. SubmitDeal.mergeResponse combines the two, and the same response object
 * passed in is returned.
 */
package de.calbezo.app.community;

import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.api.response.UploadResponse;

import io.reactivex.functions.BiFunction;

public final class SubmitDealResponseCombiner implements BiFunction<ApiResponse<Post>, UploadResponse, ApiResponse<Post>> {

    public static final SubmitDealResponseCombiner INSTANCE = new SubmitDealResponseCombiner();

    private SubmitDealResponseCombiner() {}

    @Override
    public final ApiResponse<Post> apply(ApiResponse<Post> response, UploadResponse upload) throws Exception {
        SubmitDeal.mergeResponse(response, upload);
        return response;
    }
}
