package de.calbezo.core.api;

import de.calbezo.core.api.model.CtaUrl;
import de.calbezo.core.api.types.BonusDealList;

import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit interface of the bonus deal service, served under the bonusDealsEndpoint. Every call is
 * signed with the API key and a token from RequestSigner.
 */
public interface MyBonusDealsApiService {

    @GET("/deals")
    BonusDealList getBonusDeals(@Query("brand") String brand, @Query("api_key") String apiKey, @Query("token") String token);

    /**
     * The url in the answer leads to the campaign's offer on the given host.
     */
    @GET("/cta")
    CtaUrl getCtaUrl(@Query("host") String host, @Query("brand") String brand, @Query("campaign") String campaign, @Query("api_key") String apiKey, @Query("token") String token);
}
