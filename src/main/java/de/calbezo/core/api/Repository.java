/*
 * Declares the app's data operations over RxJava types. Its methods take plain values such as
 * booleans, id lists and Uris, where ReactiveApiService takes query strings, ints and multipart
 * parts. No method except fetchChatToken receives a session id, so an implementation has to supply
 * it itself, and getUserSession is how a Session is obtained. The create calls return an
 * ApiResponse whose token feeds the matching upload call.
 */
package de.calbezo.core.api;

import android.net.Uri;

import de.calbezo.core.api.bodies.CommentBody;
import de.calbezo.core.api.bodies.FormField;
import de.calbezo.core.api.enums.PostRating;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.api.response.UploadResponse;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.api.types.FavoriteList;
import de.calbezo.core.api.types.PostWrapper;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.List;

public interface Repository{

    /**
     * The result is an Integer, where ReactiveApiService.ratePost yields a RatingResponse, so an
     * implementation has to reduce that response to one number.
     */
    Single<Integer> ratePost(long postId, PostRating postRating);
    Single<FavoriteList> updateFavorites(long userId, List<Long> postIds);
    Single<MetaData> getMetaData();
    Single<CommentList> getComments(int page, int perPage);
    Single<PostWrapper> getPostsByIds(int page, List<Long> postIds, List<String> terms);
    /**
     * The taxonomy varargs may be empty, and callers then get an empty array, never null.
     */
    Single<PostWrapper> getPostsByFilter(int page, boolean publishedOnly, List<String> terms,String... taxonomy) ;
    /**
     * Like getPostsByFilter, taxonomy may be omitted entirely.
     */
    Single<PostWrapper> getPostsByOptions(int page, boolean frontPageOnly, boolean publishedOnly, List<String> terms,String... taxonomy);
    Single<Post> getPost(long postId);
    Single<CommentList> getPostComments(long postId, int page, int perPage, String sort, String filter);
    /**
     * This takes a count instead of a page, unlike getPostComments and getComments.
     */
    Single<CommentList> loadReplies(long commentId, int count, String sort, String filter);
    /**
     * topPosts and publishedOnly are booleans here, while ReactiveApiService.getUserFeed sends
     * top_posts as an int and status as a string; keywords is a list, where that call takes a
     * single keyword string.
     */
    Single<PostWrapper> getUserFeed(long userId, int page, boolean publishedOnly, boolean topPosts, List<String> terms, List<String> keywords);
    Completable registerUser(String username, String email, String password);
    /**
     * parentId is a boxed Long and so can be null, unlike the primitive postId.
     */
    io.reactivex.Observable<ApiResponse<Comment>> createCommentReply(long postId, Long parentId, CommentBody commentRequest);
    /**
     * categories are ids, while fields carries name/value entries for the post body.
     */
    io.reactivex.Observable<ApiResponse<Post>> createPost(String title, String content, String type, List<FormField> fields, List<Long> categories);
    Completable loginUser(String username, String password);
    Completable logout();
    Completable createDeviceEvent(String deviceId, String type, String value);
    Single<Device> registerDevice(Device device);
    Single<Device> getDevice(String registrationId);
    Single<Post> getPostByUrl(String url);
    /**
     * This reports a Boolean instead of the LostPasswordResponse that
     * ReactiveApiService.requestPasswordReset returns.
     */
    Single<Boolean> requestPasswordReset(String username);
    Single<CategoryList> getTermCategories(String slug, int page);
    Single<PostWrapper> searchPosts(String textSearch, int page, boolean publishedOnly);
    Single<Post> getPostById(final long postId);
    Single<String> resolveLink(String url);
    Single<CategoryList> getCategories(String slug);
    Single<String> getUserProfile(long userId);
    Completable downloadAsset(String path) ;
    Single<String> fetchChatToken(String sessionId);
    /**
     * Returns a value directly, not a stream. forceRefresh fetches a new session even while the
     * stored one is still valid.
     */
    Session getUserSession(boolean forceRefresh) ;
    Single<Post> getRandomPost();
    /**
     * transactionId is the token of the create call's answer (ApiResponse.getToken()).
     */
    io.reactivex.Observable<UploadResponse> uploadPostImage(String transactionId, long postId, Uri file) ;
    /**
     * transactionId comes from the answer of createCommentReply, in the same way as
     * uploadPostImage uses the token from createPost.
     */
    io.reactivex.Observable<UploadResponse> uploadCommentImage(String transactionId, long commentId, Uri file);


}
