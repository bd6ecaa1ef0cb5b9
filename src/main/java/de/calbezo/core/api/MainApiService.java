/*
 * Declares the Retrofit endpoints for posts, sessions, category terms and user favorites. Each
 * call is synchronous and returns the parsed body, except the favorite calls, which return the raw
 * Response.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.bodies.AuthenticatedBody;
import de.calbezo.core.api.bodies.SessionBody;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.api.types.CategoryList;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.RestMethod;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface MainApiService {

    /* --- POST / POSTS --- */

    @GET("/posts/{id}")
    Post getPost(@Path("id") long id);

    /**
     * Same path as the single-argument getPost, with the session id sent as the session_id query
     * parameter.
     */
    @GET("/posts/{id}")
    Post getPost(@Path("id") long id, @Query("session_id") String sessionId);

    /**
     * Looks a post up by its URL, passed as the url query parameter rather than as a path segment.
     */
    @GET("/posts/url")
    Post getPost(@Query("url") String url);

    @GET("/posts/random")
    Post getRandomPost();


    /* --- SESSIONS --- */

    @POST("/sessions")
    SessionResponse createSession(@Body SessionBody body);


    /* --- TERMS / CATEGORIES --- */
    @GET("/terms/{type}")
    CategoryList getCategories(@Path("type") String type, @Query("meta_key") String metaKey, @Query("meta_value") String metaVal);


    /* --- USERS --- */

    @POST("/users/{id}/favorites")
    Response addFavorite(@Path("id") long userId, @Body AuthenticatedBody body);

    /**
     * Path values are bound by name, so the parameter order may differ from the placeholder order.
     * The authenticated body travels with the DELETE.
     */
    @DeleteWithBody("/users/{id}/favorites/{post_id}")
    Response removeFavorite(@Path("post_id") long postId, @Path("id") long userId, @Body AuthenticatedBody body);

    /**
     * A DELETE that carries a body, which the plain DELETE annotation refuses.
     */
    @Target(ElementType.METHOD)
    @Retention(RetentionPolicy.RUNTIME)
    @RestMethod(value = "DELETE", hasBody = true)
    @interface DeleteWithBody {
        String value();
    }

}
