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

import g.b.o;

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
import retrofit2.v.f_2;
import retrofit2.v.n;

public interface ReactiveApiService {
    /**
     * A null postIds or term omits that filter. page and per_page are always sent, even when 0.
     */
    @GET("/posts")
    o<PostWrapper> getPosts(@Query("id") String postIds, @Query("term") String term, @Query("page") int page, @Query("per_page") int perPage);

    @GET("/comments")
    o<CommentList> getComments(@Query("page") int page, @Query("per_page") int perPage);

    @GET("/contents/fixed")
    o<FixedContents> getFixedContents();

    /**
     * Sends no session header. getPostById hits the same path with the session id.
     */
    @GET("/posts/{id}")
    o<Post> getPost(@Path("id") long postId);

    /**
     * Pass ORDER_CREATED or ORDER_CREATED_DESC as sort, and TOPLEVEL_FILTER or null as filter.
     */
    @GET("/posts/{id}/comments")
    o<CommentList> getPostComments(@Path("id") long postId, @Query("page") int page, @Query("per_page") int perPage, @Query("sort") String sort, @Query("filter") String filter);

    /**
     * topPosts is an int rather than a boolean, so callers choose the number that goes on the
     * wire.
     */
    @GET("/users/{id}/feed")
    o<PostWrapper> getUserFeed(@Path("id") long userId, @Query("top_posts") int topPosts, @Query("term") String term, @Query("keyword") String keyword, @Query("page") int page, @Query("per_page") int perPage, @Query("status") String status);

    /**
     * Same endpoint as createSessionFromToken. Only the body type tells the two logins apart.
     */
    @POST("/sessions")
    o<SessionResponse> createSession(@Body SessionBody sessionRequest);

    @POST("/users")
    o<UserResponse> createUser(@Body UserBody userRequest);

    @POST("/sessions")
    o<SessionResponse> createSessionFromToken(@Body TokenSessionBody tokenRequest);

    @POST("/users/lost-password")
    o<LostPasswordResponse> requestPasswordReset(@Body LostPasswordBody resetRequest);

    /**
     * The literal paths /posts/url and /posts/random share the /posts/{id} and /posts/{type}
     * pattern. A type value of "url" or "random" in getPostsByType reaches these same paths.
     */
    @GET("/posts/url")
    o<Post> getPostByUrl(@Query("url") String url);

    /**
     * Same path as getCategories. This variant pages, while getCategories filters by meta key and
     * value.
     */
    @GET("/terms/{type}")
    o<CategoryList> getTermPosts(@Path("type") String type, @Query("page") int page, @Query("per_page") int perPage);

    @GET("/search/posts")
    o<PostWrapper> searchPosts(@Query("q") String query, @Query("page") int page, @Query("per_page") int perPage, @Query("status") String status);

    @f_2("/users/{id}/profile")
    o<Response<Void>> getUserProfile(@Header(SESSION_HEADER) String sessionId, @Path("id") long userId);

    /**
     * The reply goes under both the post and the parent comment. Both ids must belong together for
     * the path to make sense.
     */
    @POST("/posts/{postId}/comments/{parentCommentId}/comments")
    o<Response<Comment>> createReply(@Header(SESSION_HEADER) String sessionId, @Path("postId") long postId, @Path("parentCommentId") long commentId, @Body CommentBody comment);

    @POST("/posts/{postId}/comments")
    o<Response<Comment>> createComment(@Header(SESSION_HEADER) String sessionId, @Path("postId") long postId, @Body CommentBody comment);

    @POST("/posts/{id}/rate")
    o<RatingResponse> ratePost(@Header(SESSION_HEADER) String sessionId, @Path("id") long postId, @Body RatingBody rateRequest);

    @n("/users/{id}/favorites")
    o<FavoriteList> updateFavorites(@Header(SESSION_HEADER) String sessionId, @Path("id") long userId, @Body FavoritesBody body);

    @POST("/posts")
    o<Response<Post>> createPost(@Header(SESSION_HEADER) String sessionId, @Body PostBody body);

    @POST("/tokens/{type}")
    o<TokenResponse> createToken(@Header(SESSION_HEADER) String sessionId, @Path("type") String tokenType);

    @GET("/posts/{type}")
    o<PostWrapper> getPostsByType(@Path("type") String type, @Query("term") String term, @Query("page") int page, @Query("per_page") int perPage, @Query("frontpage") int frontpage, @Query("status") String status, @Query("types") String types);

    @Headers({"CONNECT_TIMEOUT:10000", "READ_TIMEOUT:30000", "WRITE_TIMEOUT:30000"})
    @Multipart
    @POST("/comments/{id}/image")
    g.b.j_2<UploadResponse> uploadCommentImage(@Path("id") long commentId, @Part("transaction_id") RequestBody transactionId, @Part MultipartBody.Part file);

    /**
     * Mirrors getPostComments, but for the replies under one comment. The same sort and filter
     * constants apply.
     */
    @GET("/comments/{id}/comments")
    o<CommentList> getCommentComments(@Path("id") long commentId, @Query("page") int page, @Query("per_page") int perPage, @Query("sort") String sort, @Query("filter") String filter);

    @GET("/posts/{id}")
    o<Post> getPostById(@Header(SESSION_HEADER) String sessionId, @Path("id") long postId);

    @GET("/terms/{type}")
    o<CategoryList> getCategories(@Path("type") String type, @Query("meta_key") String metaKey, @Query("meta_value") String metaValue);

    @GET("/posts/random")
    o<Post> getRandomPost();

    /**
     * Same header and multipart layout as uploadCommentImage. Keep the two in step when either
     * changes.
     */
    @Headers({"CONNECT_TIMEOUT:10000", "READ_TIMEOUT:30000", "WRITE_TIMEOUT:30000"})
    @Multipart
    @POST("/posts/{id}/thumbnail")
    g.b.j_2<UploadResponse> uploadPostThumbnail(@Path("id") long postId, @Part("transaction_id") RequestBody transactionId, @Part MultipartBody.Part file);

    /**
     * Used as a sort value. It differs from ORDER_CREATED only by the leading minus.
     */
    String ORDER_CREATED_DESC = "-created_at";

    String ORDER_CREATED = "created_at";

    /**
     * Used as the filter value for getPostComments and getCommentComments.
     */
    String TOPLEVEL_FILTER = "toplevel";

    /**
     * Header name shared by every session-bound call above. Changing it changes all of them at
     * once.
     */
    static final String SESSION_HEADER = "X-Session-Id";
}
