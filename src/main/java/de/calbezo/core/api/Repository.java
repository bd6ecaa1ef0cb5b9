package de.calbezo.core.api;

import android.net.Uri;

import de.calbezo.core.api.bodies.CommentBody;
import de.calbezo.core.api.bodies.PostMeta;
import de.calbezo.core.api.enums.PostRating;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.response.ResultResponse;
import de.calbezo.core.api.response.UploadResponse;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.api.types.FavoriteList;
import de.calbezo.core.api.types.PostWrapper;

import g.b.b_2;
import g.b.o;

import java.util.List;

/**
 * App-facing data layer. Callers work with ids, lists and flags, and the HTTP details of the
 * service interfaces stay out of their view.
 */
public interface Repository{

    o<Integer> ratePost(long postId, PostRating postRating);
    o<FavoriteList> updateFavorites(long userId, List<Long> postIds);
    o<MetaData> getMetaData();
    /**
     * The argument order here is limit then skip. Most other methods take skip first.
     */
    o<CommentList> getComments(int limit, int skip);
    o<PostWrapper> getPostsByIds(int skip, List<Long> postIds, List<String> status);
    /**
     * The status varargs may be empty, and callers then get an empty array, never null.
     */
    o<PostWrapper> getPostsByFilter(int skip, boolean random, List<String> terms,String... status) ;
    /**
     * Like getPostsByFilter, status may be omitted entirely.
     */
    o<PostWrapper> getPostsByOptions(int skip, boolean topOnly, boolean popular, List<String> categories,String... status);
    o<Post> getPost(long postId);
    o<CommentList> getPostComments(long postId, int sortOrder, int skip, String limit, String status);
    o<CommentList> searchComments(long postId, int skip, String textSearch, String status);
    o<PostWrapper> getUserFeed(long userId, int skip, boolean top, boolean includeDeactivated, List<String> terms, List<String> userTerms);
    b_2 registerUser(String email, String username, String password);
    /**
     * parentId is boxed, so null is accepted. The service offers both a reply endpoint and a
     * top-level comment endpoint.
     */
    g.b.j_2<ResultResponse<Comment>> createCommentReply(long postId, Long parentId, CommentBody commentRequest);
    /**
     * categories are ids, while metaData carries key/value entries for the post body.
     */
    g.b.j_2<ResultResponse<Post>> createPost(String title, String body, String url, List<PostMeta> metaData, List<Long> categories);
    b_2 loginUser(String email, String password);
    b_2 logout();
    b_2 updateProfile(String email, String username, String password);
    o<Device> registerDevice(Device device);
    o<Device> getDevice(String registrationId);
    o<Post> getPostByUrl(String s);
    o<Boolean> isUsernameAvailable(String username);
    o<CategoryList> getTermCategories(String slug, int limit);
    o<PostWrapper> searchPosts(String textSearch, int limit, boolean status);
    o<Post> getPostById(final long postId);
    o<String> getSessionToken(String s);
    o<CategoryList> getCategories(String slug);
    o<String> getPostTitle(long postId);
    b_2 removeSession(String s) ;
    o<String> getUserName(String s);
    /**
     * Returns a value directly, not a stream. The flag switches behaviour for test runs.
     */
    Session getUserSession(boolean isRobolectric) ;
    o<Post> getRandomPost();
    /**
     * urlBase is passed per call, so uploads need not share the repository's base URL.
     */
    g.b.j_2<UploadResponse> uploadPostImage(String urlBase, long postId, Uri file) ;
    g.b.j_2<UploadResponse> uploadUserAvatar(String urlBase, long userId, Uri file);


}
