package de.calbezo.core.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import de.calbezo.core.api.bodies.CommentBody;
import de.calbezo.core.api.bodies.FavoritesBody;
import de.calbezo.core.api.bodies.LoginBody;
import de.calbezo.core.api.bodies.PasswordResetBody;
import de.calbezo.core.api.bodies.PostBody;
import de.calbezo.core.api.bodies.PostField;
import de.calbezo.core.api.bodies.RatingBody;
import de.calbezo.core.api.bodies.RegisterBody;
import de.calbezo.core.api.bodies.SessionTokenBody;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.enums.PostRating;
import de.calbezo.core.api.exceptions.ApiExceptionFactory;
import de.calbezo.core.api.exceptions.RetrofitException;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.ContentFilter;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.DeviceEvent;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.api.response.ErrorResponse;
import de.calbezo.core.api.response.JwtResponse;
import de.calbezo.core.api.response.RatingResponse;
import de.calbezo.core.api.response.SessionResponse;
import de.calbezo.core.api.response.TransactionResponse;
import de.calbezo.core.api.response.UploadResponse;
import de.calbezo.core.api.response.UserResponse;
import de.calbezo.core.api.response.UsernameResponse;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.api.types.FavoriteList;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.api.util.MimeTypes;
import de.calbezo.core.api.util.PostListUtils;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.ImageProvider;
import de.calbezo.core.base.Preferences;

import g.b.e_2;
import g.b.j_2;
import g.b.o;
import g.b.q;
import g.b.r;

import i.b.b_2;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.a0;
import okhttp3.b0;
import okhttp3.c0;
import okhttp3.v;
import okhttp3.w;
import okhttp3.z;

import retrofit2.HttpException;
import retrofit2.Response;

@SuppressWarnings("unchecked")
public class ApiRepository implements Repository {

    private static final int maxRetries = 3;

    /**
     * The wait grows as 2^attempt seconds: 2, 4 and 8 seconds for attempts 1, 2 and 3. An
     * UnknownHostException, or any attempt value above maxRetries, rethrows the error instead of
     * waiting.
     */
    private static final Function<e_2<Throwable>, b_2<?>> retryPolicy = upstream -> upstream
            .a(e_2.a(1, maxRetries + 1), (Throwable throwable, Integer attempt) -> {
                // give up at once on unresolvable hosts, otherwise after the last attempt
                if (throwable instanceof UnknownHostException || attempt > maxRetries) {
                    throw g.b.t.b_2.a(throwable);
                }
                return attempt;
            })
            .a(integer -> e_2.a((long) Math.pow(2, integer), TimeUnit.SECONDS));

    private final Context context;
    private final OkHttpClient httpClient;
    private final ReactiveApiService apiService;
    private final ReactiveDataApiService dataApiService;
    private final ReactivePushApiService pushApiService;

    public ApiRepository(Context context, OkHttpClient httpClient, ReactiveApiService apiService, ReactiveDataApiService dataApiService, ReactivePushApiService pushApiService) {
        this.context = context;
        this.httpClient = httpClient;
        this.apiService = apiService;
        this.dataApiService = dataApiService;
        this.pushApiService = pushApiService;
    }

    /**
     * Only the data service calls in this class use this: requestSession and getMetaData.
     */
    private <T> r<T, T> retryTransformer() {
        return observable -> observable.c(retryPolicy);
    }

    /**
     * Maps {@link Throwable} subclasses to api exceptions if possible.
     * Other subclasses are just forwarded, e.g. {@link IOException}
     */
    private <T> Function<? super Throwable, ? extends q<? extends T>> apiErrorHandler() {
        return inputException -> {
            if (inputException instanceof RetrofitException) {
                try {
                    ErrorResponse response = ((RetrofitException) inputException).getErrorBodyAs(ErrorResponse.class);
                    // Several error details are reported together as one combined throwable, and a
                    // single detail maps to one api exception. If the body cannot be read or holds
                    // no error list, the IOException or NullPointerException is dropped and the
                    // original throwable is passed on unchanged.
                    if (response.getErrors().size() > 1) {
                        List<Throwable> exceptions = new ArrayList<>();
                        for (ErrorResponse.ErrorDetail error : response.getErrors()) {
                            exceptions.add(ApiExceptionFactory.getApiException(inputException, error.getCode(), error.getMessage(), error.getField(), error.getType()));
                        }
                        return o.b(new g.b.t.a_2(exceptions));
                    } else {
                        ErrorResponse.ErrorDetail error = response.getErrors().get(0);
                        Throwable errorException = ApiExceptionFactory.getApiException(inputException, error.getCode(), error.getMessage(), error.getField(), error.getType());
                        return o.b(errorException);
                    }
                } catch (IOException | NullPointerException e) {
                    // cannot extract error to parse ApiException, just fall through to return the original
                }
            }
            return o.b(inputException);
        };
    }

    private <T> r<T, T> errorTransformer() {
        return observable -> observable.b(apiErrorHandler());
    }

    @Override
    public g.b.b_2 removeSession(String userKey) {
        // Cookies from the data file response are stored under userKey.
        return g.b.b_2.a(requestSession(userKey)
                .c((Consumer<c0>) response -> AppStorage.storeCookies(response.a(), userKey)));
    }

    @Override
    public o<String> getUserName(String productId) {
        return apiService.createToken(productId, "chat-auth-jwt")
                .a(errorTransformer())
                .a((Function<JwtResponse, String>) JwtResponse::getToken);
    }

    // basic methods

    @Override
    public o<Post> getRandomPost() {
        return apiService.getRandomPost().a(errorTransformer()).c((Consumer<Post>) post -> ContentCache.storePosts("global_posts", new PostWrapper(post)));
    }

    // DATA calls

    public o<c0> requestSession(String sessionKey) {
        return dataApiService.getDataFile(sessionKey).a(retryTransformer());
    }

    private o<Device> updateDevice(Device device) {
        // A device without an id is sent under the literal id "INVALID".
        String updateId = device.getDeviceId() != null ? device.getDeviceId() : "INVALID";
        return pushApiService.updateDevice(updateId, device);
    }

    @Override
    public g.b.b_2 updateProfile(String updateId, String eventType, String value) {
        return pushApiService.createDeviceEvent(updateId, new DeviceEvent(eventType, value));
    }

    @Override
    public o<String> getSessionToken(String deeplink) {
        // FirebasePerfOkHttpClient.execute runs the request through Firebase Performance
        // Monitoring instead of calling the client directly.
        return o.b(() -> FirebasePerfOkHttpClient.execute(
                httpClient.a(new z.a_2()
                        .b(deeplink)
                        .a())))
                .a((Function<b0, String>) response -> {
                    // When the check fails an IOException is thrown, so an HTTP failure reaches
                    // the caller as the same type as a network failure.
                    if (!response.v()) {
                        throw new IOException("HTTP error " + response.s() + " in " + response.toString());
                    }
                    return response.C().g().toString();
                });
    }

    private o<Device> updateDeviceForAccount(Device device) {
        return pushApiService.registerVariantDevice(ApiConfig.getInstance().getAppId(), ApiConfig.getInstance().getVariantId(), device);
    }

    @Override
    public o<CategoryList> getCategories(String taxonomy) {
        // termId 0 always takes the category path, never the term posts path.
        return getTermCategories(taxonomy, 0);
    }

    @Override
    public o<Boolean> isUsernameAvailable(String username) {
        return apiService.requestPasswordReset(new PasswordResetBody(username)).a((Function<UsernameResponse, Boolean>) UsernameResponse::isAvailable);
    }

    @Override
    public o<String> getPostTitle(long remotePostId) {
        return apiService.getUserProfile(AccountManager.getAccountKey(), remotePostId).a((Function<Response<Void>, String>) response -> response.g().C().g().toString());
    }

    @Override
    public o<Device> getDevice(String deviceId) {
        // A null or empty id is rejected before any request is made.
        if (TextUtils.isEmpty(deviceId)) {
            return o.b(new IllegalArgumentException("Device id should not be empty for fetching"));
        }
        return pushApiService.getDevice(deviceId).c((Consumer<Device>) DeviceDao::saveDevice);
    }

    @Override
    public g.b.b_2 logout() {
        String accountKey = AccountManager.getToken();
        if (accountKey != null) {
            return apiService.createSessionFromToken(new SessionTokenBody(AccountManager.getClientId(), accountKey))
                    .c((Consumer<SessionResponse>) this::saveSession)
                    .d();
        } else {
            return loginUser(AccountManager.getUsername(), AccountManager.getPassword());
        }
    }

    @Override
    public o<Post> getPostById(long postId) {
        return apiService.getPostById(AccountManager.getAccountKey(), postId).a(errorTransformer());
    }

    @Override
    public j_2<UploadResponse> uploadUserAvatar(String userName, long postId, Uri image) {
        Uri localImage = resolveLocalUri(image);
        return apiService.uploadCommentImage(postId,
                a0.a(w.f, userName),
                buildImagePart("image", localImage))
                .b(() -> {
                    // This deletes whatever file the resolved URI points at. For a web URL that is
                    // the temporary copy, but for a local URI it is the caller's own file.
                    File file = new File(localImage.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                });
    }

    @Override
    public Session getUserSession(boolean forceRefresh) {
        Session session = null;
        // forceRefresh skips the stored session even while it is still valid.
        if (!forceRefresh) {
            session = AccountManager.getSession();
            // reuse the stored session while it is still valid
            if (session != null && session.isValid()) {
                return session;
            }
        }

        // fetch session directly from API
        o<SessionResponse> sessionSingle;
        // A stored token takes precedence over username and password.
        String accountKey = AccountManager.getToken();
        if (accountKey != null) {
            sessionSingle = apiService.createSessionFromToken(new SessionTokenBody(AccountManager.getClientId(), accountKey));
        } else {
            // username and password
            sessionSingle = apiService.createSession(new LoginBody(
                    AccountManager.getClientId(), AccountManager.getUsername(), AccountManager.getPassword()));
        }
        SessionResponse response = null;
        try {
            // Any failure here is only logged. The method then clears the stored session and
            // returns null.
            response = sessionSingle.b();
        } catch (Exception e) {
            AppLog.error(e);
        }
        if (response != null) {
            session = new Session(response);
            AccountManager.setSession(session);
            // A response without a user still replaces the session, but the stored profile fields
            // keep their old values.
            if (response.getUser() != null) {
                Api.shutdown();
                Preferences.edit()
                        .putLong(AccountManager.getPrefix() + AppContext.getContext().getString(FilterKeys.key_user_id), response.getUser().getId())
                        .putString(AccountManager.getPrefix() + AppContext.getContext().getString(FilterKeys.key_username), response.getUser().getUsername())
                        .putString(AccountManager.getPrefix() + AppContext.getContext().getString(FilterKeys.key_email), response.getUser().getEmail())
                        .putString(AccountManager.getPrefix() + AppContext.getContext().getString(FilterKeys.key_avatar), response.getUser().getAvatar()).commit();

                // Cached favorites are cleared only for MY_TOP_DEALS.
                if (App.is(App.MY_TOP_DEALS)) {
                    ContentCache.clearPostList("favorites");
                }
            }
        } else {
            AccountManager.setSession((Session) null);
            session = null;
        }

        return session;
    }

    @Override
    public o<Device> registerDevice(Device device) {
        if (device == null) {
            return o.b(new NullPointerException("Device was empty when attempting to update it on push server"));
        }
        // Normalizing runs before the token check, so the check sees the normalized device.
        device.normalize();

        if (TextUtils.isEmpty(device.getToken())) {
            return o.b(new IllegalArgumentException("Push device update not attempted because token in Device was empty"));
        }

        // With variant devices enabled, the device is updated under its own id. Otherwise it is
        // registered under the configured app and variant ids.
        o<Device> deviceCall = DeviceDao.isVariantDeviceEnabled() ? updateDevice(device) : updateDeviceForAccount(device);
        return deviceCall
                .c((Consumer<Device>) updatedDevice -> {
                    // mark that a push token was registered for this user
                    Preferences.setBoolean(FilterKeys.key_push_token_registered, true);

                    DeviceDao.saveDevice(updatedDevice);
                }).a((Consumer<Throwable>) throwable -> {
                    // The token is included in the tracked message, and the registration listener
                    // is told that push is inoperable.
                    Action.PUSH_INOPERABLE.track(String.format("%s %s could not be registered on our server: %s", "Push token ", device.getToken(), throwable.getMessage()));
                    PushManager.getRegistrationListener().onInoperable();
                });
    }

    @Override
    public g.b.b_2 registerUser(String username, String password, String email) {
        return apiService.createUser(new RegisterBody(username, password, email)).c((Consumer<UserResponse>) user -> Action.REGISTER.track()).d();
    }

    @Override
    public g.b.b_2 loginUser(String username, String password) {
        // On success the session and profile are stored first, then the login name and encoded
        // password under the account prefix. On error the stored session is cleared.
        return apiService.createSession(new LoginBody(AccountManager.getClientId(), username, password))
                .a(errorTransformer())
                .c((Consumer<SessionResponse>) this::saveSession)
                .c((Consumer<SessionResponse>) session -> Preferences.edit()
                        .putString(AccountManager.getPrefix() + AppContext.getContext().getString(FilterKeys.key_login_name), username)
                        .putString(AccountManager.getPrefix() + AppContext.getContext().getString(FilterKeys.key_password), AccountManager.encodePassword(password)).commit())
                .a((Consumer<Throwable>) throwable -> AccountManager.setSession((Session) null))
                .d();
    }

    private void saveSession(SessionResponse session) {
        AccountManager.setSession(new Session(session));
        // This expects the response to carry a user, whereas getUserSession checks for one first.
        Preferences.edit().putLong(AccountManager.getPrefix() + AppContext.getContext().getString(FilterKeys.key_user_id), session.getUser().getId())
                .putString(AccountManager.getPrefix() + AppContext.getContext().getString(FilterKeys.key_email), session.getUser().getEmail())
                .putString(AccountManager.getPrefix() + AppContext.getContext().getString(FilterKeys.key_username), session.getUser().getUsername())
                .putString(AccountManager.getPrefix() + AppContext.getContext().getString(FilterKeys.key_avatar), session.getUser().getAvatar())
                .commit();

        if (App.is(App.MY_TOP_DEALS)) {
            ContentCache.clearPostList("favorites");
        }

        Action.LOGIN.track();
        Action.setUserProperty("logged_in", true);
    }

    @Override
    public o<CategoryList> getTermCategories(String taxonomy, int termId) {
        String term = null;
        String counts = null;
        String type = taxonomy;
        // Any taxonomy starting with "post_tag", for example "post_tag_shop", is requested as type
        // "post_tag" with counts. Only the exact "post_tag" adds the "_taxonomy_app_pushfilter"
        // term. taxonomy must not be null.
        if (taxonomy.startsWith("post_tag")) {
            counts = "1";
            if ("post_tag".equals(taxonomy)) {
                term = "_taxonomy_app_pushfilter";
            }
            type = "post_tag";
        } else if (taxonomy.equals("shop_top")) {
            counts = "1";
            term = taxonomy;
            type = "shop";
        }
        // A positive termId ignores the derived term and counts and requests that term's posts
        // with a fixed 100.
        if (termId > 0) {
            return apiService.getTermPosts(type, termId, 100);
        }
        return apiService.getCategories(type, term, counts);
    }

    @Override
    public o<PostWrapper> getPostsByFilter(int typeId, boolean terms, List<String> filters, String... taxonomy) {
        o<PostWrapper> posts = getPostsByOptions(typeId, true, terms, filters, taxonomy);
        o<ContentFilter> extras = apiService
                .getFixedContents()
                .b(new ContentFilter())
                .a(ResponseMapper.INSTANCE);
        // Each post list is combined with the fixed contents, which PostListUtils inserts for
        // typeId. Sticky posts are always requested here.
        return o.a(posts, extras, (PostWrapper postWrapper, ContentFilter filter) -> {
            PostListUtils.insertContents(postWrapper, filter.getContents(), typeId);
            return postWrapper;
        });
    }

    @Override
    public o<PostWrapper> getUserFeed(long userId, int typeId, boolean terms, boolean stickys, List<String> taxtypes, List<String> exclusions) {
        // Null or empty lists are sent as null rather than an empty string. Other lists are joined
        // with commas. The page size is 15.
        String filters = taxtypes != null && !taxtypes.isEmpty() ? TextUtils.join(",", taxtypes) : null;
        String exclude = exclusions != null && !exclusions.isEmpty() ? TextUtils.join(",", exclusions) : null;
        return apiService.getUserFeed(userId, stickys ? 1 : 0, filters, exclude, typeId, 15, terms ? "publish" : null);
    }

    @Override
    public o<PostWrapper> getPostsByIds(int pages, List<Long> items, List<String> categories) {
        // Ids are joined the same way: [3, 7] becomes "3,7", and a null or empty list is sent as
        // null.
        String listItems = items != null && !items.isEmpty() ? TextUtils.join(",", items) : null;
        String listCats = categories != null && !categories.isEmpty() ? TextUtils.join(",", categories) : null;
        return apiService.getPostsByIds(listItems, listCats, pages, 15);
    }

    @Override
    public o<PostWrapper> getPostsByOptions(int typeId, boolean sticky, boolean hot, List<String> filters, String... taxonomy) {
        String filterId = filters != null && !filters.isEmpty() ? TextUtils.join(",", filters) : null;
        String taxType = null;
        String taxTerms = null;
        // With more than one value, the first is the type and the whole list, type included,
        // becomes the terms. For example, ("category", "a", "b") gives type "category" and terms
        // "category,a,b". One value sets only the type, and none leaves both null.
        if (taxonomy.length > 1) {
            taxType = taxonomy[0];
            taxTerms = TextUtils.join(",", Arrays.asList(taxonomy));
        } else if (taxonomy.length > 0) {
            taxType = taxonomy[0];
        }
        // The page size is 15. sticky is sent as 1 or 0, and hot as "publish" or null.
        return apiService.getPostsByType(taxType, filterId, typeId, 15, sticky ? 1 : 0, hot ? "publish" : null, taxTerms);
    }

    @Override
    public o<PostWrapper> searchPosts(String text, int typeId, boolean terms) {
        return apiService.searchPosts(text, typeId, 15, terms ? "publish" : null);
    }

    @Override
    public o<Post> getPost(long postId) {
        return apiService.getPost(postId);
    }

    @Override
    public o<Post> getPostByUrl(String deeplink) {
        return apiService.getPostByUrl(deeplink);
    }

    @Override
    public o<MetaData> getMetaData() {
        // DATA call
        return dataApiService.getMetaData().a(retryTransformer());
    }

    @Override
    public o<Integer> ratePost(long postId, PostRating rating) {
        return apiService.ratePost(AccountManager.getAccountKey(), postId, new RatingBody(rating))
                .a(errorTransformer())
                .a((Function<RatingResponse, Integer>) RatingResponse::getRating);
    }

    @Override
    public j_2<TransactionResponse<Post>> createPost(String title, String content, String termId, List<PostField> fields, List<Long> mediaIds) {
        Function transactionResponseMapper = (Function<Response, TransactionResponse>) response -> {
            // A response that fails this check becomes an HttpException. Otherwise a
            // TransactionResponse is built with the value of the X-Api-Transaction-Id header.
            if (!response.e()) {
                throw g.b.t.b_2.a(new HttpException(response));
            }
            return new TransactionResponse<>(response.d().a("X-Api-Transaction-Id"), response.a());
        };
        PostBody body = new PostBody(title, content, termId, fields, mediaIds);
        return apiService.createPost(AccountManager.getAccountKey(), body)
                .a(errorTransformer())
                .a(transactionResponseMapper)
                .f();
    }

    @Override
    public o<FavoriteList> updateFavorites(long postId, List<Long> termIds) {
        return apiService.updateFavorites(AccountManager.getAccountKey(), postId, new FavoritesBody(termIds));
    }

    @Override
    public o<CommentList> getComments(int postId, int remoteCommentId) {
        return apiService.getComments(postId, remoteCommentId);
    }

    @Override
    public o<CommentList> getPostComments(long postId, int typeId, int count, String role, String sortBy) {
        return apiService.getPostComments(postId, typeId, count, role, sortBy);
    }

    @Override
    public o<CommentList> searchComments(long postId, int count, String region, String live) {
        return apiService.getCommentComments(postId, 0x01, count, region, live);
    }

    @Override
    public j_2<TransactionResponse<Comment>> createCommentReply(long postId, Long parentId, CommentBody body) {
        String accountKey = AccountManager.getAccountKey();
        // This is the same mapping as in createPost.
        Function transactionResponseMapper = (Function<Response, TransactionResponse>) response -> {
            if (!response.e()) {
                throw g.b.t.b_2.a(new HttpException(response));
            }
            return new TransactionResponse<>(response.d().a("X-Api-Transaction-Id"), response.a());
        };

        // A null parentId creates a top-level comment, and any other value creates a reply to that
        // comment.
        if (parentId == null) {
            return apiService.createComment(accountKey, postId, body)
                    .a(errorTransformer())
                    .a(transactionResponseMapper)
                    .f();
        }
        return apiService.createReply(accountKey, postId, parentId, body)
                .a(errorTransformer())
                .a(transactionResponseMapper)
                .f();
    }

    @Override
    public j_2<UploadResponse> uploadPostImage(String caption, long remotePostId, Uri image) {
        Uri localImage = resolveLocalUri(image);
        return apiService.uploadPostThumbnail(remotePostId,
                a0.a(w.f, caption),
                buildImagePart("thumbnail", localImage))
                .b(() -> {
                    // The same rule as the avatar upload applies here: a local URI passed in is
                    // deleted as well.
                    File file = new File(localImage.getPath());
                    if (file.exists()) {
                        file.delete();
                    }
                });
    }

    private w.b_2 buildImagePart(String partName, Uri image) {
        Uri localImage = resolveLocalUri(image);
        File file = new File(localImage.getPath());
        a0 imageBody = a0.a(
                v.b(MimeTypes.getMimeType(context, localImage)),
                file);

        return w.b_2.a(partName, file.getName(), imageBody);
    }

    private Uri resolveLocalUri(Uri image) {
        // Only web URLs are loaded and saved to a fixed file name built from this class name and
        // the URL's extension. Any other URI is returned unchanged. A failed load or save returns
        // Uri.EMPTY.
        if (Patterns.WEB_URL.matcher(image.toString()).matches()) {
            Bitmap bitmap = ImageProvider.loadBitmap(context, image.toString());
            if (bitmap == null) {
                return Uri.EMPTY;
            }
            String ext = MimeTypeMap.getFileExtensionFromUrl(image.toString());
            // isPng is true only for a "png" extension, ignoring case. Every other extension,
            // including an empty one, gives false.
            boolean isPng = ext.equalsIgnoreCase("png");
            try {
                File tempFile = ImageProvider.saveBitmap(bitmap, ApiRepository.class.getSimpleName() + "_image." + ext, isPng, context);
                return Uri.fromFile(tempFile);
            } catch (IOException e) {
                AppLog.errorWithMessage("Error while trying to store image retrieved via URL", e);
                return Uri.EMPTY;
            }
        }
        return image;
    }
}
