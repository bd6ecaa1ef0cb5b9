/*
 * Runs the app's network requests as a RoboSpice service backed by Retrofit and OkHttp. One static
 * SpiceManager is started and stopped through start and stopService. Every cache key is suffixed
 * with the time of the latest start, so data cached before it is no longer found. Requests pass
 * through applyRetryPolicy, which may attach a policy that logs in again on session or
 * refresh-token errors. One Retrofit proxy is built per service interface, pointed at the endpoint
 * from ApiConfig, and each of its calls gets JSON, token and user-agent headers.
 */
package de.calbezo.core.api;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.GsonBuilder;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.retrofit.RetrofitSpiceService;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.requests.AuthenticatedRequest;
import de.calbezo.core.api.requests.CreateSessionRequest;
import de.calbezo.core.api.model.Country;
import de.calbezo.core.api.response.ErrorResponse;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.NetworkUtils;

import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.ConnectionSpec;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.converter.Converter;
import app.res.StringRes;

public final class Api extends RetrofitSpiceService {

	@Override protected String getServerUrl() {
		return "dummy";
	}

	public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";
	/**
	 * Shared so responses and the cache persister both handle dates with this pattern through the
	 * same converter.
	 */
	public static final GsonBuilder gsonBuilder = new GsonBuilder().setDateFormat(DATE_FORMAT);

	private static final long CONNECT_TIMEOUT_SECONDS = 5;
	private static final long READ_TIMEOUT_SECONDS = 15;

	/**
	 * Set on every start and appended to cache keys, so a restart makes entries stored under older
	 * keys unreachable.
	 */
	private static long lastStartTime;
	private static boolean stopPending;// skips the next stopService() after a start while already running

	/**
	 * How this pairs with start: caller A starts the manager, and caller B's start only sets
	 * stopPending. A's stopService then just clears the flag, and B's stopService actually stops
	 * the manager.
	 */
	public static synchronized void stopService() {
		if (stopPending) {
			stopPending = false;
		} else if (spiceManager.isStarted()) {
			spiceManager.shouldStop();
		}
	}

	private static final Converter converter = new PostGsonConverter(gsonBuilder.create());
	private static final SpiceManager spiceManager = new SpiceManager(Api.class);

	/**
	 * Filled in by start and read by HeaderInterceptor on each request.
	 */
	private static String userAgent = "";

	private X509TrustManager getTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
		TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory use the platform's default trusted certificates.
		trustManagerFactory.init((KeyStore) null);
		TrustManager trustManagers[] = trustManagerFactory.getTrustManagers();
		// Exactly one X509 trust manager is required, because OkHttp's sslSocketFactory takes a
		// single one alongside the socket factory.
		if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
			throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
		}
		return (X509TrustManager) trustManagers[0];
	}

	@Override public CacheManager createCacheManager(Application app) throws com.octo.android.robospice.persistence.exception.CacheCreationException {
		final CacheManager cacheManager = new CacheManager();
		final com.octo.android.robospice.persistence.retrofit.RetrofitObjectPersisterFactory factory = new com.octo.android.robospice.persistence.retrofit.RetrofitObjectPersisterFactory(app, getConverter(), (java.io.File) null);
		cacheManager.addPersister(factory);
		return cacheManager;
	}

	@Override protected Converter createConverter() {
		return converter;
	}

	/**
	 * Set by createRestAdapterBuilder and reused by getRetrofitService, which relies on that
	 * method having run first.
	 */
	private RestAdapter.Builder restAdapterBuilder;

	@Override protected RestAdapter.Builder createRestAdapterBuilder() {
		// Library logging is verbose only when AppLog debugging is on, and otherwise limited to
		// the assert level.
		roboguice.util.temp.Ln.getConfig().setLoggingLevel(AppLog.isDebugEnabled() ? Log.VERBOSE : Log.ASSERT);
		restAdapterBuilder = super.createRestAdapterBuilder();
		restAdapterBuilder.setLogLevel(AppLog.isDebugEnabled() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE);
		restAdapterBuilder.setRequestInterceptor(new HeaderInterceptor());
		OkHttpClient.Builder b = new OkHttpClient.Builder();
		b.connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		b.readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS);
		enableTls12(b);
		OkHttpClient client = b.build();
		// Ok3Client lets this Retrofit 1 adapter send its calls through the OkHttp 3 client built
		// above.
		restAdapterBuilder.setClient(new com.jakewharton.retrofit.Ok3Client(client));
		return restAdapterBuilder;
	}

	private <T> String getEndpoint(Class<T> service) {
		Country.Urls urls = ApiConfig.getInstance().getUrls();
		// Any type assignable to MyBonusDealsApiService goes to the bonus deals endpoint. All
		// other types use the default endpoint.
		if (MyBonusDealsApiService.class.isAssignableFrom(service)) {
			return urls.bonusDealsEndpoint;
		} else {
			return urls.defaultEndpoint;
		}
	}

	/**
	 * Holds one Retrofit proxy per service interface. It is cleared along with the cache, so the
	 * next call rebuilds the proxy with the endpoint URLs current at that time.
	 */
	private final Map<Class<?>, Object> serviceCache = new HashMap<>();

	@Override protected <T> T getRetrofitService(Class<T> service) {
		T cached = (T) serviceCache.get(service);
		if (cached == null) {
			// setEndpoint changes the shared builder, so the endpoint is set again before each
			// build.
			cached = restAdapterBuilder.setEndpoint(getEndpoint(service)).build().create(service);
			serviceCache.put(service, cached);
		}
		return cached;
	}

	@Override public int getThreadCount() {
		// The worker count follows the connection: 4 with no active network, 8 on Wi-Fi, WiMAX or
		// Ethernet, and 2 on any other type.
		NetworkInfo activeNetwork = NetworkUtils.getActiveNetworkInfo(this);
		if (activeNetwork == null) {
			return 4;
		} else {
			int type = activeNetwork.getType();
			return (type == ConnectivityManager.TYPE_WIFI || type == ConnectivityManager.TYPE_WIMAX || type == ConnectivityManager.TYPE_ETHERNET) ? 8 : 2;
		}
	}

	@Override public void removeAllDataFromCache() {
		super.removeAllDataFromCache();
		serviceCache.clear();
	}

	public static synchronized void start(Context context) {
		// The user agent is resolved only while it is empty or still equal to the fallback value.
		if (TextUtils.isEmpty(userAgent) || TextUtils.equals(userAgent, "Sample-App-android")) {
			userAgent = AppContext.getUserAgent(context);
		}
		lastStartTime = System.currentTimeMillis();
		if (spiceManager.isStarted()) {
			// Already running, so the next stopService call is marked as belonging to this start
			// and must not stop the manager.
			stopPending = true;
		} else {
			spiceManager.start(context);
		}
	}

	public static void shutdown() {
		// Only removes cached data; the manager keeps running.
		spiceManager.removeAllDataFromCache();
	}

	public static <T> void executeWithKey(SpiceRequest<T> request, String cacheKey, long maxCacheTime, Callback<T> callback) {
		// The start time is appended to the key; for example, key shops with start time 12345
		// becomes shops_12345. putData and removeData build the key the same way.
		spiceManager.execute(applyRetryPolicy(request, callback), cacheKey + "_" + lastStartTime, maxCacheTime, callback);
	}

	public static <T> void execute(SpiceRequest<T> request, Callback<T> callback) {
		spiceManager.execute(applyRetryPolicy(request, callback), callback);
	}

	public static <T> void putData(T data, String cacheKey) {
		spiceManager.putInCache(cacheKey + "_" + lastStartTime, data);
	}

	public static <T> void removeData(Class<T> clazz, String cacheKey) {
		spiceManager.removeDataFromCache(clazz, cacheKey + "_" + lastStartTime);
	}

	private OkHttpClient.Builder enableTls12(OkHttpClient.Builder builder) {
		// Applied only from Jelly Bean up to but not including Lollipop. Other versions keep
		// OkHttp's default socket setup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			try {
				SSLContext sc = SSLContext.getInstance("TLSv1.2");
				sc.init(null, null, null);
				builder.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()), getTrustManager());
				ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
						.tlsVersions(okhttp3.TlsVersion.TLS_1_2)
						.build();
				List<ConnectionSpec> specs = new ArrayList<>();
				specs.add(cs);
				// Specs are tried in order: TLS 1.2 only first, then the compatible TLS set, then
				// cleartext for plain HTTP URLs.
				specs.add(ConnectionSpec.COMPATIBLE_TLS);
				specs.add(ConnectionSpec.CLEARTEXT);
				builder.connectionSpecs(specs);
			} catch (Exception exc) {
				// Any failure is logged, and the builder is returned with the steps done before
				// the failure.
				AppLog.errorWithMessage("Error while setting TLS 1.2 on Android SDK " + Build.VERSION.SDK_INT, exc);
			}
		}
		return builder;
	}

	private static <T> SpiceRequest<T> applyRetryPolicy(SpiceRequest<T> request, Callback<T> callback) {
		// Authenticated requests get session recovery only while the user is logged in.
		// Session-creating requests get login recovery only while a login is in progress. Every
		// other request has its retry policy set to null.
		if (request instanceof AuthenticatedRequest && AccountManager.isLoggedIn()) {
			request.setRetryPolicy(new AuthenticationPolicy(callback.getContext()));
		} else if (request instanceof CreateSessionRequest && AccountManager.isLoginInProgress()) {
			request.setRetryPolicy(new LoginRetryPolicy(callback.getContext()));
		} else {
			request.setRetryPolicy(null);
		}
		return request;
	}

	private static final class HeaderInterceptor implements RequestInterceptor {

		@Override public void intercept(RequestFacade request) {
			request.addHeader("Accept", "application/json");
			// The token is read from the string resources on every request.
			request.addHeader("Authorization", AppContext.getResources().getString(StringRes.api_token));
			request.addHeader("User-Agent", userAgent);
		}

	}

	/**
	 * After a failed authenticated request, logs in again when the error body reports a session
	 * problem, and allows a retry while that login runs.
	 */
	private static final class AuthenticationPolicy extends com.octo.android.robospice.retry.DefaultRetryPolicy {

		/**
		 * Weak, so the policy does not keep its Context alive. A collected context is passed to
		 * login as null.
		 */
		private WeakReference<Context> contextRef;
		private boolean refreshing;
		private int retryCount;

		private AuthenticationPolicy(Context context) {
			contextRef = new WeakReference<>(context);
		}

		@Override public void retry(SpiceException e) {
			super.retry(e);
			// Only Retrofit errors that occur while logged in are inspected. Any other failure
			// sets retryCount to 0.
			if (e != null && e.getCause() != null && e.getCause() instanceof RetrofitError && AccountManager.isLoggedIn()) {
				final RetrofitError error = (RetrofitError) e.getCause();
				if (error.getResponse() != null) {
					try {
						ErrorResponse wrapper = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
						if (wrapper != null && wrapper.getErrors() != null) {
							for (ErrorResponse.ErrorDetail detail : wrapper.getErrors()) {
								// Matches a detail whose field is session_id or whose code is
								// session, ignoring case.
								if ((detail.getField() != null && "session_id".equalsIgnoreCase(detail.getField())) ||
										(detail.getCode() != null && "session".equalsIgnoreCase(detail.getCode()))) {
									retryCount = 1;
									// If a login is already running, no second one starts, and
									// refreshing keeps its previous value.
									if (!AccountManager.isLoginInProgress()) {
										refreshing = true;
										refreshSession();
										return;
									}
								}
							}
						}
					} catch (Exception exc) {
						// An error body that cannot be read is logged, and the retry state stays
						// as it was.
						AppLog.warn(exc);
					}
				}
			} else {
				retryCount = 0;
			}
		}

		private void refreshSession() {
			AccountManager.login((contextRef != null) ? contextRef.get() : null, true, new AccountManager.AccountCallback() {
				@Override public boolean onCancelled() {
					return false;
				}
				@Override public boolean onLoggedIn() {
					// Once logged in, both fields are reset, so getRetryCount reports 0 again.
					refreshing = false;
					retryCount = 0;
					return false;
				}
			});
		}

		@Override public int getRetryCount() {
			// For example, after a session error with no login running, refreshing is true and
			// retryCount is 1, so this returns 1. In every other state it returns 0.
			return refreshing ? retryCount : 0;
		}

	}

	/**
	 * Follows the same flow as AuthenticationPolicy for session-creating requests, but reacts to
	 * refresh-token errors.
	 */
	private static final class LoginRetryPolicy extends com.octo.android.robospice.retry.DefaultRetryPolicy {

		private WeakReference<Context> contextRef;
		private boolean refreshing;
		private int retryCount;

		private LoginRetryPolicy(Context context) {
			contextRef = new WeakReference<>(context);
		}

		@Override public void retry(SpiceException e) {
			super.retry(e);
			if (e != null && e.getCause() != null && e.getCause() instanceof RetrofitError && AccountManager.isLoggedIn()) {
				final RetrofitError error = (RetrofitError) e.getCause();
				if (error.getResponse() != null) {
					try {
						ErrorResponse wrapper = (ErrorResponse) error.getBodyAs(ErrorResponse.class);
						if (wrapper != null && wrapper.getErrors() != null) {
							for (ErrorResponse.ErrorDetail detail : wrapper.getErrors()) {
								// The detail must name the refresh_token field, and its message
								// must contain missing or invalid.
								if (detail.getField() != null && "refresh_token".equalsIgnoreCase(detail.getField()) &&
										(detail.getMessage().contains("missing") || detail.getMessage().contains("invalid"))) {
									// The stored session is cleared before logging in again.
									AccountManager.setSession(null);
									retryCount = 1;
									if (!AccountManager.isLoginInProgress()) {
										refreshing = true;
										refreshLogin();
										return;
									}
								}
							}
						}
					} catch (Exception exc) {
						AppLog.warn(exc);
					}
				}
			} else {
				retryCount = 0;
			}
		}

		private void refreshLogin() {
			AccountManager.login((contextRef != null) ? contextRef.get() : null, true, new AccountManager.AccountCallback() {
				@Override public boolean onCancelled() {
					return false;
				}
				@Override public boolean onLoggedIn() {
					refreshing = false;
					retryCount = 0;
					return false;
				}
			});
		}

		@Override public int getRetryCount() {
			return refreshing ? retryCount : 0;
		}

	}

}
