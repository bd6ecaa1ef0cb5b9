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

/**
 * App-facing data layer. Callers work with ids, lists and flags, and the HTTP details of the
 * service interfaces stay out of their view.
 */
public interface Repository{

    Single<Integer> ratePost(long postId, PostRating postRating);
    Single<FavoriteList> updateFavorites(long userId, List<Long> postIds);
    Single<MetaData> getMetaData();
    /**
     * The argument order here is limit then skip. Most other methods take skip first.
     */
    Single<CommentList> getComments(int limit, int skip);
    Single<PostWrapper> getPostsByIds(int skip, List<Long> postIds, List<String> status);
    /**
     * The status varargs may be empty, and callers then get an empty array, never null.
     */
    Single<PostWrapper> getPostsByFilter(int skip, boolean random, List<String> terms,String... status) ;
    /**
     * Like getPostsByFilter, status may be omitted entirely.
     */
    Single<PostWrapper> getPostsByOptions(int skip, boolean topOnly, boolean popular, List<String> categories,String... status);
    Single<Post> getPost(long postId);
    Single<CommentList> getPostComments(long postId, int sortOrder, int skip, String limit, String status);
    Single<CommentList> loadReplies(long commentId, int count, String sort, String filter);
    Single<PostWrapper> getUserFeed(long userId, int skip, boolean top, boolean includeDeactivated, List<String> terms, List<String> userTerms);
    Completable registerUser(String username, String email, String password);
    /**
     * parentId is boxed, so null is accepted. The service offers both a reply endpoint and a
     * top-level comment endpoint.
     */
    io.reactivex.Observable<ApiResponse<Comment>> createCommentReply(long postId, Long parentId, CommentBody commentRequest);
    /**
     * categories are ids, while metaData carries key/value entries for the post body.
     */
    io.reactivex.Observable<ApiResponse<Post>> createPost(String title, String body, String url, List<FormField> metaData, List<Long> categories);
    Completable loginUser(String email, String password);
    Completable logout();
    Completable createDeviceEvent(String deviceId, String type, String value);
    Single<Device> registerDevice(Device device);
    Single<Device> getDevice(String registrationId);
    Single<Post> getPostByUrl(String s);
    Single<Boolean> requestPasswordReset(String username);
    Single<CategoryList> getTermCategories(String slug, int limit);
    Single<PostWrapper> searchPosts(String textSearch, int limit, boolean status);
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
     * urlBase is passed per call, so uploads need not share the repository's base URL.
     */
    io.reactivex.Observable<UploadResponse> uploadPostImage(String urlBase, long postId, Uri file) ;
    io.reactivex.Observable<UploadResponse> uploadCommentImage(String urlBase, long commentId, Uri file);


}
