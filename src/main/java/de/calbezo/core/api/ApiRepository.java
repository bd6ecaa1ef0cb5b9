/*
 * Implements the app's Repository over three reactive services: a main API for posts, comments,
 * categories, accounts and uploads, a data service for files and metadata, and a push service for
 * devices and device events. Most methods return the service's Single almost unchanged. Several
 * are composed with errorTransformer, which turns a RetrofitException's error body into api
 * exceptions, and the two data calls use retryTransformer for backoff retries. Login and session
 * refresh write the session and user fields through AccountManager and Preferences, and later
 * calls read the account key back from AccountManager. Image uploads first turn a web URL into a
 * temporary local file, send it as a multipart part and delete that copy when the stream ends.
 */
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
import de.calbezo.core.api.bodies.FormField;
import de.calbezo.core.api.bodies.LostPasswordBody;
import de.calbezo.core.api.bodies.PasswordSessionBody;
import de.calbezo.core.api.bodies.PostBody;
import de.calbezo.core.api.bodies.RatingBody;
import de.calbezo.core.api.bodies.TokenSessionBody;
import de.calbezo.core.api.bodies.UserBody;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.enums.PostRating;
import de.calbezo.core.api.exceptions.ApiExceptionFactory;
import de.calbezo.core.api.exceptions.RetrofitException;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.DeviceEvent;
import de.calbezo.core.api.model.FixedContents;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.api.response.ErrorResponse;
import de.calbezo.core.api.response.ApiResponse;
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
import de.calbezo.core.api.util.MimeTypes;
import de.calbezo.core.api.util.PostListUtils;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.ImageProvider;
import de.calbezo.core.base.Preferences;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.SingleTransformer;

import org.reactivestreams.Publisher;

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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.HttpException;
import retrofit2.Response;
import app.res.StringRes;

/**
 * The unchecked suppression covers the raw Function mappers used in createPost and
 * createCommentReply.
 */
@SuppressWarnings("unchecked")
public class ApiRepository implements Repository {

    /**
     * Counts retries after the first failure, not total attempts, so a data call is tried at most
     * four times.
     */
    private static final int maxRetries = 3;

    /**
     * Each upstream failure is paired with the next attempt number from 1 to 4. Attempts 1 to 3
     * wait 2 to that power seconds before resubscribing, giving waits of 2, 4 and 8 seconds. The
     * fourth failure is rethrown and ends the retries, and so is any UnknownHostException.
     */
    private static final Function<Flowable<Throwable>, Publisher<?>> retryPolicy = upstream -> upstream
            .zipWith(Flowable.range(1, maxRetries + 1), (Throwable throwable, Integer attempt) -> {
                // give up at once on unresolvable hosts, otherwise after the last attempt
                if (throwable instanceof UnknownHostException || attempt > maxRetries) {
                    // propagate wraps a checked throwable so the lambda can throw it, and that
                    // error terminates the retry stream.
                    throw io.reactivex.exceptions.Exceptions.propagate(throwable);
                }
                return attempt;
            })
            .flatMap(integer -> Flowable.timer((long) Math.pow(2, integer), TimeUnit.SECONDS));

    /**
     * Used to look up MIME types and to load and save bitmaps for image uploads.
     */
    private final Context context;
    /**
     * Only resolveLink uses this client directly, bypassing the Retrofit services.
     */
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
     * Only the data service calls in this class use this: getDataFile and getMetaData.
     */
    private <T> SingleTransformer<T, T> retryTransformer() {
        return observable -> observable.retryWhen(retryPolicy);
    }

    /**
     * Maps {@link Throwable} subclasses to api exceptions if possible.
     * Other subclasses are just forwarded, e.g. {@link IOException}
     */
    private <T> Function<? super Throwable, ? extends SingleSource<? extends T>> apiErrorHandler() {
        // Only a RetrofitException has an error body to parse. Every other throwable skips
        // straight to being re-emitted unchanged.
        return inputException -> {
            if (inputException instanceof RetrofitException) {
                try {
                    ErrorResponse response = ((RetrofitException) inputException).getErrorBodyAs(ErrorResponse.class);
                    // With more than one error detail, each is mapped by ApiExceptionFactory and
                    // all are raised together in one CompositeException, so a subscriber must
                    // unpack it to see every field error.
                    if (response.getErrors().size() > 1) {
                        List<Throwable> exceptions = new ArrayList<>();
                        for (ErrorResponse.ErrorDetail error : response.getErrors()) {
                            exceptions.add(ApiExceptionFactory.getApiException(inputException, error.getResource(), error.getField(), error.getCode(), error.getMessage()));
                        }
                        return Single.error(new io.reactivex.exceptions.CompositeException(exceptions));
                    } else {
                        // Otherwise the first error detail alone decides the api exception.
                        ErrorResponse.ErrorDetail error = response.getErrors().get(0);
                        Throwable errorException = ApiExceptionFactory.getApiException(inputException, error.getResource(), error.getField(), error.getCode(), error.getMessage());
                        return Single.error(errorException);
                    }
                } catch (IOException | NullPointerException e) {
                    // cannot extract error to parse ApiException, just fall through to return the original
                }
            }
            // A RetrofitException whose body could not be read or held no errors object also lands
            // here, keeping its original type.
            return Single.error(inputException);
        };
    }

    /**
     * Compose this before any map step: it only sees errors raised upstream of it, so errors
     * thrown by later operators pass it unmapped.
     */
    private <T> SingleTransformer<T, T> errorTransformer() {
        return observable -> observable.onErrorResumeNext(apiErrorHandler());
    }

    /**
     * Completes only after the whole body has been streamed into storage, and the download gets
     * the data-call retries from getDataFile.
     */
    @Override
    public io.reactivex.Completable downloadAsset(String path) {
        // The data file is stored as an asset under its path.
        return io.reactivex.Completable.fromSingle(getDataFile(path)
                .doOnSuccess((Consumer<ResponseBody>) response -> AppStorage.storeAsset(response.byteStream(), path)));
    }

    @Override
    public Single<String> fetchChatToken(String sessionId) {
        // The literal "chat-auth-jwt" is sent as the token type. API errors are mapped before the
        // token is read from the response.
        return apiService.createToken(sessionId, "chat-auth-jwt")
                .compose(errorTransformer())
                .map((Function<TokenResponse, String>) TokenResponse::getToken);
    }

    // basic methods

    @Override
    public Single<Post> getRandomPost() {
        // The post is cached under "global_posts", wrapped alone in a PostWrapper, and only when
        // the call succeeds.
        return apiService.getRandomPost().compose(errorTransformer()).doOnSuccess((Consumer<Post>) post -> ContentCache.storePosts("global_posts", new PostWrapper(post)));
    }

    // DATA calls

    public Single<ResponseBody> getDataFile(String path) {
        // Failures are retried by retryPolicy but not mapped to api exceptions, so callers see the
        // service's raw errors.
        return dataApiService.getDataFile(path).compose(retryTransformer());
    }

    private Single<Device> updateDevice(Device device) {
        // A device without an id still sends the request, using the literal "INVALID" as its id.
        String updateId = device.getDeviceId() != null ? device.getDeviceId() : "INVALID";
        return pushApiService.updateDevice(updateId, device);
    }

    @Override
    public io.reactivex.Completable createDeviceEvent(String deviceId, String eventType, String value) {
        // Goes straight to the push service with no retry or error mapping.
        return pushApiService.createDeviceEvent(deviceId, new DeviceEvent(eventType, value));
    }

    @Override
    public Single<String> resolveLink(String deeplink) {
        // The call runs synchronously inside fromCallable, so it blocks whichever thread
        // subscribes.
        return Single.fromCallable(() -> FirebasePerfOkHttpClient.execute(
                httpClient.newCall(new Request.Builder()
                        .url(deeplink)
                        .build())))
                .map((Function<okhttp3.Response, String>) response -> {
                    // Only the status and the final URL are read, so the body is closed first.
                    response.close();
                    // Any non-2xx status fails the Single with an IOException carrying the code
                    // and the response text.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP error " + response.code() + " in " + response.toString());
                    }
                    // response.request() is the request that produced this response, so when the
                    // client followed redirects this is the last target's URL rather than the
                    // deeplink passed in.
                    return response.request().url().toString();
                });
    }

    private Single<Device> updateDeviceForAccount(Device device) {
        // Registers the device under the app and variant ids from ApiConfig. registerDevice uses
        // this path when variant devices are disabled.
        return pushApiService.registerVariantDevice(ApiConfig.getInstance().getAppId(), ApiConfig.getInstance().getVariantId(), device);
    }

    @Override
    public Single<CategoryList> getCategories(String taxonomy) {
        // Page 0 always takes the category path, never the paged terms path.
        return getTermCategories(taxonomy, 0);
    }

    @Override
    public Single<Boolean> requestPasswordReset(String username) {
        // Emits the response's availability flag, not a success signal. Errors here are not
        // mapped.
        return apiService.requestPasswordReset(new LostPasswordBody(username)).map((Function<LostPasswordResponse, Boolean>) LostPasswordResponse::isAvailable);
    }

    @Override
    public Single<String> getUserProfile(long userId) {
        // The body is Void, so what is emitted is the URL of the request behind the response, sent
        // with the current account key.
        return apiService.getUserProfile(AccountManager.getAccountKey(), userId).map((Function<Response<Void>, String>) response -> response.raw().request().url().toString());
    }

    @Override
    public Single<Device> getDevice(String deviceId) {
        // A null or empty id fails at once without any network call.
        if (TextUtils.isEmpty(deviceId)) {
            return Single.error(new IllegalArgumentException("Device id should not be empty for fetching"));
        }
        // The device is saved locally only on success.
        return pushApiService.getDevice(deviceId).doOnSuccess((Consumer<Device>) DeviceDao::saveDevice);
    }

    @Override
    public io.reactivex.Completable logout() {
        // With a stored token, this calls the token session endpoint and keeps the result through
        // saveSession. Without a token, it signs in again through loginUser with the stored
        // username and password.
        String accountKey = AccountManager.getToken();
        if (accountKey != null) {
            return apiService.createSessionFromToken(new TokenSessionBody(AccountManager.getClientId(), accountKey))
                    .doOnSuccess((Consumer<SessionResponse>) this::saveSession)
                    .ignoreElement();
        } else {
            return loginUser(AccountManager.getUsername(), AccountManager.getPassword());
        }
    }

    @Override
    public Single<Post> getPostById(long postId) {
        // Sends the current account key along with the id, and maps API errors.
        return apiService.getPostById(AccountManager.getAccountKey(), postId).compose(errorTransformer());
    }

    @Override
    public Observable<UploadResponse> uploadCommentImage(String transactionId, long commentId, Uri image) {
        // A web URL is downloaded here into a temporary file, while a local URI is used as given.
        Uri localImage = resolveLocalUri(image);
        return apiService.uploadCommentImage(commentId,
                RequestBody.create(MultipartBody.FORM, transactionId),
                buildImagePart("image", localImage))
                .doFinally(() -> {
                    // Deletes only the temporary copy made for a web URL; a local URI is the
                    // caller's own file and stays.
                    File file = new File(localImage.getPath());
                    // This is a reference comparison: resolveLocalUri returns the very same Uri
                    // object for non-web input, so inequality marks a copy that it created.
                    if (localImage != image && file.exists()) {
                        file.delete();
                    }
                });
    }

    @Override
    public Session getUserSession(boolean forceRefresh) {
        // Blocking, for callers outside the reactive chain. It returns null when no session could
        // be fetched.
        Session session = null;
        if (!forceRefresh) {
            // forceRefresh skips this stored-session shortcut and always asks the API.
            session = AccountManager.getSession();
            // reuse the stored session while it is still valid
            if (session != null && session.isValid()) {
                return session;
            }
        }

        // fetch session directly from API
        Single<SessionResponse> sessionSingle;
        // A stored token takes precedence; the username and password are used only when there is
        // no token.
        String accountKey = AccountManager.getToken();
        if (accountKey != null) {
            sessionSingle = apiService.createSessionFromToken(new TokenSessionBody(AccountManager.getClientId(), accountKey));
        } else {
            // username and password
            sessionSingle = apiService.createSession(new PasswordSessionBody(
                    AccountManager.getClientId(), AccountManager.getUsername(), AccountManager.getPassword()));
        }
        SessionResponse response = null;
        try {
            // blockingGet waits on the calling thread. Any failure is only logged and treated as
            // no response, which clears the stored session below.
            response = sessionSingle.blockingGet();
        } catch (Exception e) {
            AppLog.error(e);
        }
        if (response != null) {
            session = new Session(response);
            AccountManager.setSession(session);
            // User fields are written only when the response carries a user. Api.shutdown runs
            // before they are written, and commit writes the preferences synchronously.
            if (response.getUser() != null) {
                Api.shutdown();
                Preferences.edit()
                        .putLong(AccountManager.getPrefix() + AppContext.getContext().getString(StringRes.key_user_id), response.getUser().getId())
                        .putString(AccountManager.getPrefix() + AppContext.getContext().getString(StringRes.key_username), response.getUser().getUsername())
                        .putString(AccountManager.getPrefix() + AppContext.getContext().getString(StringRes.key_email), response.getUser().getEmail())
                        .putString(AccountManager.getPrefix() + AppContext.getContext().getString(StringRes.key_avatar), response.getUser().getAvatar()).commit();

                // The cached favorites list is dropped only when App.is reports this flag.
                if (App.is(App.MY_TOP_DEALS)) {
                    ContentCache.clearPostList("favorites");
                }
            }
        } else {
            // With no session stored, the next call without forceRefresh fetches again instead of
            // reusing a stale one.
            AccountManager.setSession(null);
            session = null;
        }

        return session;
    }

    @Override
    public Single<Device> registerDevice(Device device) {
        // A null device is reported through the Single rather than thrown.
        if (device == null) {
            return Single.error(new NullPointerException("Device was empty when attempting to update it on push server"));
        }
        // normalize runs before the token check, so the check sees the normalized token.
        device.normalize();
        // The quiet hours go with every registration, as the push settings hold them now.
        device.setDoNotDisturb(Preferences.getBoolean(StringRes.key_push_sleep, false), Preferences.getString(StringRes.key_push_sleep_from), Preferences.getString(StringRes.key_push_sleep_till));

        // An empty token ends here with an error, and no request is made.
        if (TextUtils.isEmpty(device.getToken())) {
            return Single.error(new IllegalArgumentException("Push device update not attempted because token in Device was empty"));
        }

        // When variant devices are enabled the device is updated by its id; otherwise it is
        // registered under the app and variant ids.
        Single<Device> deviceCall = DeviceDao.isVariantDeviceEnabled() ? updateDevice(device) : updateDeviceForAccount(device);
        return deviceCall
                .doOnSuccess((Consumer<Device>) updatedDevice -> {
                    // mark that a push token was registered for this user
                    Preferences.setBoolean(StringRes.key_push_token_registered, true);

                    // The registered flag is set before the device is saved, and both happen only
                    // on success.
                    DeviceDao.saveDevice(updatedDevice);
                }).doOnError((Consumer<Throwable>) throwable -> {
                    // On any failure, this tracks PUSH_INOPERABLE with the token and message and
                    // asks the registration listener for a new registration. doOnError does not
                    // swallow the error, so the subscriber still receives it.
                    Action.PUSH_INOPERABLE.track(String.format("%s %s could not be registered on our server: %s", "Push token ", device.getToken(), throwable.getMessage()));
                    PushManager.getRegistrationListener().onRegistrationNeeded();
                });
    }

    @Override
    public io.reactivex.Completable registerUser(String username, String email, String password) {
        // Tracks REGISTER on success. No session is created here, so a login has to follow
        // separately.
        return apiService.createUser(new UserBody(username, email, password)).doOnSuccess((Consumer<UserResponse>) user -> Action.REGISTER.track()).ignoreElement();
    }

    @Override
    public io.reactivex.Completable loginUser(String username, String password) {
        // errorTransformer runs first, so failures arrive as api exceptions. saveSession runs
        // before the credentials are stored, and any failure clears the session.
        return apiService.createSession(new PasswordSessionBody(AccountManager.getClientId(), username, password))
                .compose(errorTransformer())
                .doOnSuccess((Consumer<SessionResponse>) this::saveSession)
                .doOnSuccess((Consumer<SessionResponse>) session -> Preferences.edit()
                        .putString(AccountManager.getPrefix() + AppContext.getContext().getString(StringRes.key_login_name), username)
                        .putString(AccountManager.getPrefix() + AppContext.getContext().getString(StringRes.key_password), AccountManager.encodePassword(password)).commit())
                .doOnError((Consumer<Throwable>) throwable -> AccountManager.setSession(null))
                .ignoreElement();
    }

    /**
     * Expects a response with a user, since the first user getter would throw on a null user. The
     * order is: set the session, commit the user fields synchronously, drop the favorites cache
     * when flagged, then track the login.
     */
    private void saveSession(SessionResponse session) {
        AccountManager.setSession(new Session(session));
        Preferences.edit().putLong(AccountManager.getPrefix() + AppContext.getContext().getString(StringRes.key_user_id), session.getUser().getId())
                .putString(AccountManager.getPrefix() + AppContext.getContext().getString(StringRes.key_email), session.getUser().getEmail())
                .putString(AccountManager.getPrefix() + AppContext.getContext().getString(StringRes.key_username), session.getUser().getUsername())
                .putString(AccountManager.getPrefix() + AppContext.getContext().getString(StringRes.key_avatar), session.getUser().getAvatar())
                .commit();

        if (App.is(App.MY_TOP_DEALS)) {
            ContentCache.clearPostList("favorites");
        }

        Action.LOGIN.track();
        // Marks the analytics user as logged in alongside the LOGIN event.
        Action.setUserProperty("logged_in", true);
    }

    @Override
    public Single<CategoryList> getTermCategories(String taxonomy, int page) {
        // Examples: "post_tag" gives type post_tag, counts "1" and term
        // "_taxonomy_app_pushfilter". "post_tag_x" gives type post_tag, counts "1" and no term.
        // "shop_top" gives type shop, term shop_top and counts "1". Any other value is sent as the
        // type, with null term and counts.
        String term = null;
        String counts = null;
        String type = taxonomy;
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
        // A positive page ignores the derived term and counts and requests that page of terms,
        // 100 per page.
        if (page > 0) {
            return apiService.getTermsPage(type, page, 100);
        }
        // A page of 0 or less uses the category path with the derived term and counts.
        return apiService.getCategories(type, term, counts);
    }

    @Override
    public Single<PostWrapper> getPostsByFilter(int page, boolean publishedOnly, List<String> filters, String... taxonomy) {
        // frontPageOnly is fixed to true for the filtered list.
        Single<PostWrapper> posts = getPostsByOptions(page, true, publishedOnly, filters, taxonomy);
        // A failed fixed-contents request becomes an empty FixedContents, so the post list still
        // loads. ResponseMapper.INSTANCE is applied to that value as well.
        Single<FixedContents> extras = apiService
                .getFixedContents()
                .onErrorReturnItem(new FixedContents())
                .map(ResponseMapper.INSTANCE);
        // Each post list is combined with the fixed contents, which PostListUtils inserts for
        // the page. Front page posts are always requested here.
        return Single.zip(posts, extras, (PostWrapper postWrapper, FixedContents filter) -> {
            // Zip waits for both results. The page is passed on, so what is inserted depends on
            // which page this is.
            PostListUtils.insertContents(postWrapper, filter.getContents(), page);
            return postWrapper;
        });
    }

    @Override
    public Single<PostWrapper> getUserFeed(long userId, int page, boolean publishedOnly, boolean topPosts, List<String> terms, List<String> keywords) {
        // Lists are joined with commas, so ["a", "b"] becomes "a,b". A null or empty list becomes
        // null, which Retrofit leaves out of the query.
        String filters = terms != null && !terms.isEmpty() ? TextUtils.join(",", terms) : null;
        String keywordList = keywords != null && !keywords.isEmpty() ? TextUtils.join(",", keywords) : null;
        // topPosts is sent as 1 or 0, pages hold 15 posts, and the status is "publish" or null.
        return apiService.getUserFeed(userId, topPosts ? 1 : 0, filters, keywordList, page, 15, publishedOnly ? "publish" : null);
    }

    @Override
    public Single<PostWrapper> getPostsByIds(int page, List<Long> items, List<String> categories) {
        // Ids join the same way, so [12, 34] becomes "12,34", with 15 posts per page.
        String listItems = items != null && !items.isEmpty() ? TextUtils.join(",", items) : null;
        String listCats = categories != null && !categories.isEmpty() ? TextUtils.join(",", categories) : null;
        return apiService.getPosts(listItems, listCats, page, 15);
    }

    @Override
    public Single<PostWrapper> getPostsByOptions(int page, boolean frontPageOnly, boolean publishedOnly, List<String> filters, String... taxonomy) {
        String filterId = filters != null && !filters.isEmpty() ? TextUtils.join(",", filters) : null;
        String taxType = null;
        String taxTerms = null;
        // Example: ("category", "a", "b") gives type "category" and terms "category,a,b", since
        // the first element is joined too. ("category") gives only the type, and no taxonomy
        // leaves both null.
        if (taxonomy.length > 1) {
            taxType = taxonomy[0];
            taxTerms = TextUtils.join(",", Arrays.asList(taxonomy));
        } else if (taxonomy.length > 0) {
            taxType = taxonomy[0];
        }
        // The page size is 15. frontPageOnly is sent as 1 or 0, and publishedOnly as "publish" or null.
        return apiService.getPostsByType(taxType, filterId, page, 15, frontPageOnly ? 1 : 0, publishedOnly ? "publish" : null, taxTerms);
    }

    @Override
    public Single<PostWrapper> searchPosts(String text, int page, boolean publishedOnly) {
        // The search uses the same page size of 15 and the same published filter as the other list
        // calls.
        return apiService.searchPosts(text, page, 15, publishedOnly ? "publish" : null);
    }

    @Override
    public Single<Post> getPost(long postId) {
        return apiService.getPost(postId);
    }

    @Override
    public Single<Post> getPostByUrl(String url) {
        return apiService.getPostByUrl(url);
    }

    /**
     * Retried like getDataFile, with no error mapping.
     */
    @Override
    public Single<MetaData> getMetaData() {
        // DATA call
        return dataApiService.getMetaData().compose(retryTransformer());
    }

    @Override
    public Single<Integer> ratePost(long postId, PostRating rating) {
        // Sends the account key and emits the rating returned in the response, with API errors
        // mapped.
        return apiService.ratePost(AccountManager.getAccountKey(), postId, new RatingBody(rating))
                .compose(errorTransformer())
                .map((Function<RatingResponse, Integer>) RatingResponse::getRating);
    }

    @Override
    public Observable<ApiResponse<Post>> createPost(String title, String content, String type, List<FormField> fields, List<Long> categories) {
        // Built with raw types, so the ApiResponse is emitted unchecked as ApiResponse<Post>. The
        // header value is null when the server omits it.
        Function transactionResponseMapper = (Function<Response, ApiResponse>) response -> {
            // A response that fails this check becomes an HttpException. Otherwise an
            // ApiResponse is built with the value of the X-Api-Transaction-Id header.
            if (!response.isSuccessful()) {
                throw io.reactivex.exceptions.Exceptions.propagate(new HttpException(response));
            }
            return new ApiResponse<>(response.headers().get("X-Api-Transaction-Id"), response.body());
        };
        PostBody body = new PostBody(title, content, type, fields, categories);
        // Because errorTransformer sits before the map, the HttpException raised in the mapper
        // reaches the subscriber without being parsed into an api exception.
        return apiService.createPost(AccountManager.getAccountKey(), body)
                .compose(errorTransformer())
                .map(transactionResponseMapper)
                .toObservable();
    }

    @Override
    public Single<FavoriteList> updateFavorites(long userId, List<Long> postIds) {
        // Sends the account key, with no error mapping.
        return apiService.updateFavorites(AccountManager.getAccountKey(), userId, new FavoritesBody(postIds));
    }

    @Override
    public Single<CommentList> getComments(int page, int perPage) {
        return apiService.getComments(page, perPage);
    }

    @Override
    public Single<CommentList> getPostComments(long postId, int page, int perPage, String sort, String filter) {
        return apiService.getPostComments(postId, page, perPage, sort, filter);
    }

    @Override
    public Single<CommentList> loadReplies(long commentId, int count, String sort, String filter) {
        // Always fetches the first page, with count as the page size.
        return apiService.getCommentComments(commentId, 1, count, sort, filter);
    }

    @Override
    public Observable<ApiResponse<Comment>> createCommentReply(long postId, Long parentId, CommentBody body) {
        // The account key is read once, when the call is built rather than when it is subscribed.
        String accountKey = AccountManager.getAccountKey();
        Function transactionResponseMapper = (Function<Response, ApiResponse>) response -> {
            if (!response.isSuccessful()) {
                throw io.reactivex.exceptions.Exceptions.propagate(new HttpException(response));
            }
            return new ApiResponse<>(response.headers().get("X-Api-Transaction-Id"), response.body());
        };

        // A null parentId creates a top-level comment; otherwise the comment is posted as a reply
        // under parentId.
        if (parentId == null) {
            return apiService.createComment(accountKey, postId, body)
                    .compose(errorTransformer())
                    .map(transactionResponseMapper)
                    .toObservable();
        }
        return apiService.createReply(accountKey, postId, parentId, body)
                .compose(errorTransformer())
                .map(transactionResponseMapper)
                .toObservable();
    }

    @Override
    public Observable<UploadResponse> uploadPostImage(String transactionId, long postId, Uri image) {
        // Follows the comment image flow, but sends the part as "thumbnail".
        Uri localImage = resolveLocalUri(image);
        return apiService.uploadPostThumbnail(postId,
                RequestBody.create(MultipartBody.FORM, transactionId),
                buildImagePart("thumbnail", localImage))
                .doFinally(() -> {
                    // The same rule as the comment image upload applies here: a local URI passed
                    // in stays.
                    File file = new File(localImage.getPath());
                    if (localImage != image && file.exists()) {
                        file.delete();
                    }
                });
    }

    /**
     * resolveLocalUri runs again here. For a file URI it hands back the same value, so the upload
     * reads the file prepared by the caller.
     */
    private MultipartBody.Part buildImagePart(String partName, Uri image) {
        Uri localImage = resolveLocalUri(image);
        File file = new File(localImage.getPath());
        // The media type comes from MimeTypes for the resolved URI, and the file supplies the
        // part's bytes.
        RequestBody imageBody = RequestBody.create(
                MediaType.parse(MimeTypes.getMimeType(context, localImage)),
                file);

        // The part is named by partName ("image" or "thumbnail") and carries the file's own name.
        return MultipartBody.Part.createFormData(partName, file.getName(), imageBody);
    }

    private Uri resolveLocalUri(Uri image) {
        // Only strings matching the platform's web URL pattern are downloaded; everything else is
        // returned unchanged.
        if (Patterns.WEB_URL.matcher(image.toString()).matches()) {
            Bitmap bitmap = ImageProvider.loadBitmap(context, image.toString());
            // A failed load yields Uri.EMPTY instead of an error.
            if (bitmap == null) {
                return Uri.EMPTY;
            }
            String ext = MimeTypeMap.getFileExtensionFromUrl(image.toString());
            // Only a "png" extension, in any case, is saved as PNG. Every other extension is saved
            // with isPng false.
            boolean isPng = ext.equalsIgnoreCase("png");
            try {
                // Example: a URL ending in "photo.jpg" gives ext "jpg" and the file name
                // "ApiRepository_image.jpg".
                File tempFile = ImageProvider.saveBitmap(bitmap, ApiRepository.class.getSimpleName() + "_image." + ext, isPng, context);
                return Uri.fromFile(tempFile);
            } catch (IOException e) {
                // A failed save is logged and also yields Uri.EMPTY.
                AppLog.errorWithMessage("Error while trying to store image retrieved via URL", e);
                return Uri.EMPTY;
            }
        }
        return image;
    }
}
