/*
 * Declares the app's REST calls as a Retrofit interface: each method's annotations give the HTTP
 * verb, the path and where each argument goes. Each call returns an RxJava Single, or an
 * Observable for the two uploads, and the request is sent once it is subscribed. Every path starts
 * with '/', so it resolves from the root of the base URL's host. Calls made for a user take a
 * session id that is sent in the SESSION_HEADER header, and the string constants at the end supply
 * sort and filter values.
 */
package de.calbezo.core.api;

import de.calbezo.core.api.bodies.CommentBody;
import de.calbezo.core.api.bodies.FavoritesBody;
import de.calbezo.core.api.bodies.LostPasswordBody;
import de.calbezo.core.api.bodies.PostBody;
import de.calbezo.core.api.bodies.RatingBody;
import de.calbezo.core.api.bodies.SessionBody;
import de.calbezo.core.api.bodies.TokenSessionBody;
import de.calbezo.core.api.bodies.UserBody;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.FixedContents;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.LostPasswordResponse;
import de.calbezo.core.api.response.RatingResponse;
import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.api.response.TokenResponse;
import de.calbezo.core.api.response.UploadResponse;
import de.calbezo.core.api.response.UserResponse;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.api.types.FavoriteList;
import de.calbezo.core.api.types.PostWrapper;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.PATCH;

public interface ReactiveApiService {
    /**
     * Retrofit leaves a null String query such as term out of the URL, while int parameters like
     * page are always sent.
     */
    @GET("/posts")
    Single<PostWrapper> getPosts(@Query("id") String postIds, @Query("term") String term, @Query("page") int page, @Query("per_page") int perPage);

    @GET("/comments")
    Single<CommentList> getComments(@Query("page") int page, @Query("per_page") int perPage);

    @GET("/contents/fixed")
    Single<FixedContents> getFixedContents();

    @GET("/posts/{id}")
    Single<Post> getPost(@Path("id") long postId);

    /**
     * ORDER_CREATED and ORDER_CREATED_DESC, declared below, are values for sort, and
     * TOPLEVEL_FILTER is a value for filter; the two sort strings differ only by a leading '-'.
     */
    @GET("/posts/{id}/comments")
    Single<CommentList> getPostComments(@Path("id") long postId, @Query("page") int page, @Query("per_page") int perPage, @Query("sort") String sort, @Query("filter") String filter);

    @GET("/users/{id}/feed")
    Single<PostWrapper> getUserFeed(@Path("id") long userId, @Query("top_posts") int topPosts, @Query("term") String term, @Query("keyword") String keyword, @Query("page") int page, @Query("per_page") int perPage, @Query("status") String status);

    @POST("/sessions")
    Single<SessionResponse> createSession(@Body SessionBody sessionRequest);

    @POST("/users")
    Single<UserResponse> createUser(@Body UserBody userRequest);

    /**
     * This call posts to the same /sessions path as createSession; only the body type differs.
     */
    @POST("/sessions")
    Single<SessionResponse> createSessionFromToken(@Body TokenSessionBody tokenRequest);

    @POST("/users/lost-password")
    Single<LostPasswordResponse> requestPasswordReset(@Body LostPasswordBody resetRequest);

    @GET("/posts/url")
    Single<Post> getPostByUrl(@Query("url") String url);

    @GET("/terms/{type}")
    Single<CategoryList> getTermsPage(@Path("type") String type, @Query("page") int page, @Query("per_page") int perPage);

    @GET("/search/posts")
    Single<PostWrapper> searchPosts(@Query("q") String query, @Query("page") int page, @Query("per_page") int perPage, @Query("status") String status);

    /**
     * Response<Void> discards the body, so callers can read only the status and headers; wrapped
     * in Response, the Single also does not fail on a non-2xx status, unlike the plain-typed
     * calls.
     */
    @GET("/users/{id}/profile")
    Single<Response<Void>> getUserProfile(@Header(SESSION_HEADER) String sessionId, @Path("id") long userId);

    /**
     * A reply goes under the parent comment's path, and createComment posts directly under the
     * post; both wrap the Comment in Response for the same access to the status.
     */
    @POST("/posts/{postId}/comments/{parentCommentId}/comments")
    Single<Response<Comment>> createReply(@Header(SESSION_HEADER) String sessionId, @Path("postId") long postId, @Path("parentCommentId") long commentId, @Body CommentBody comment);

    @POST("/posts/{postId}/comments")
    Single<Response<Comment>> createComment(@Header(SESSION_HEADER) String sessionId, @Path("postId") long postId, @Body CommentBody comment);

    @POST("/posts/{id}/rate")
    Single<RatingResponse> ratePost(@Header(SESSION_HEADER) String sessionId, @Path("id") long postId, @Body RatingBody rateRequest);

    @PATCH("/users/{id}/favorites")
    Single<FavoriteList> updateFavorites(@Header(SESSION_HEADER) String sessionId, @Path("id") long userId, @Body FavoritesBody body);

    @POST("/posts")
    Single<Response<Post>> createPost(@Header(SESSION_HEADER) String sessionId, @Body PostBody body);

    @POST("/tokens/{type}")
    Single<TokenResponse> createToken(@Header(SESSION_HEADER) String sessionId, @Path("type") String tokenType);

    /**
     * /posts/{type} has the same URL shape as getPost's /posts/{id}, so only the text placed in
     * the segment tells them apart; frontpage is sent as an int.
     */
    @GET("/posts/{type}")
    Single<PostWrapper> getPostsByType(@Path("type") String type, @Query("term") String term, @Query("page") int page, @Query("per_page") int perPage, @Query("frontpage") int frontpage, @Query("status") String status, @Query("types") String types);

    /**
     * Retrofit only adds these three name:value pairs to the request as headers and sets no
     * timeouts from them itself.
     */
    @Headers({"CONNECT_TIMEOUT:10000", "READ_TIMEOUT:30000", "WRITE_TIMEOUT:30000"})
    @Multipart
    @POST("/comments/{id}/image")
    io.reactivex.Observable<UploadResponse> uploadCommentImage(@Path("id") long commentId, @Part("transaction_id") RequestBody transactionId, @Part MultipartBody.Part file);

    @GET("/comments/{id}/comments")
    Single<CommentList> getCommentComments(@Path("id") long commentId, @Query("page") int page, @Query("per_page") int perPage, @Query("sort") String sort, @Query("filter") String filter);

    /**
     * Same path as getPost, with the session header added.
     */
    @GET("/posts/{id}")
    Single<Post> getPostById(@Header(SESSION_HEADER) String sessionId, @Path("id") long postId);

    @GET("/terms/{type}")
    Single<CategoryList> getCategories(@Path("type") String type, @Query("meta_key") String metaKey, @Query("meta_value") String metaValue);

    @GET("/posts/random")
    Single<Post> getRandomPost();

    @Headers({"CONNECT_TIMEOUT:10000", "READ_TIMEOUT:30000", "WRITE_TIMEOUT:30000"})
    @Multipart
    @POST("/posts/{id}/thumbnail")
    io.reactivex.Observable<UploadResponse> uploadPostThumbnail(@Path("id") long postId, @Part("transaction_id") RequestBody transactionId, @Part MultipartBody.Part file);

    String ORDER_CREATED_DESC = "-created_at";

    String ORDER_CREATED = "created_at";

    String TOPLEVEL_FILTER = "toplevel";

    static final String SESSION_HEADER = "X-Session-Id";
}
