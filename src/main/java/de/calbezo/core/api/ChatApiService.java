/*
 * Declares Retrofit GET endpoints to post a shout and to poll for new or deleted shouts since a
 * timestamp. Retrofit builds the implementation and sends each method argument as a named query
 * string parameter, so even the message text travels in the URL.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.api.shouts.NewShoutsResponse;

import retrofit.http.GET;
import retrofit.http.Query;

public interface ChatApiService {

    public static final String apiVersion = "1";
    public static final String apiKey = "YOUR_API_KEY";

    @GET("/post_shout/")
    public ApiResponse createNew(
            @Query("uid") String uid,
            @Query("key") String key,
            @Query("source") int version,
            @Query("username") String name,
            @Query("message") String message,
            @Query("userid") Long user,
            @Query("hash") String hashSum,
            @Query("avatar") String avatar);

    @GET("/get_new_shouts/")
    public NewShoutsResponse getNew(
            @Query("uid") String uid,
            @Query("key") String key,
            @Query("timestamp") long timestamp);

    /**
     * Like getNew, this takes a timestamp to ask only for changes after it, but it returns a plain
     * long array instead of a response object.
     */
    @GET("/get_deleted_shouts/")
    public long[] getDeleted(
            @Query("uid") String uid,
            @Query("key") String key,
            @Query("timestamp") long timestamp);

}
