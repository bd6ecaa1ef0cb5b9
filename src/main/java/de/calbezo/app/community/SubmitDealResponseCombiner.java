package de.calbezo.app.community;

import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.api.response.DealResponse;

import io.reactivex.functions.BiFunction;

public final class SubmitDealResponseCombiner implements BiFunction<ApiResponse, DealResponse, ApiResponse> {

    public static final SubmitDealResponseCombiner INSTANCE = new SubmitDealResponseCombiner();

    private SubmitDealResponseCombiner() {}

    @Override
    public final ApiResponse apply(ApiResponse r1, DealResponse r2) throws Exception {
        SubmitDeal.mergeResponse(r1, r2);
        return r1;
    }
}
