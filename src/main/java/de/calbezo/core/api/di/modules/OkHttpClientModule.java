/*
 * Builds the OkHttp clients for plain, push and main API traffic, together with the interceptors,
 * authenticator, cache and TLS setup they use. Each provideOkHttpClient overload receives
 * ready-made interceptors, adds them in a fixed order and passes the builder through configureTls.
 * Session handling is split in two: the session-header interceptor rewrites an existing session id
 * on outgoing requests, and the refresh authenticator's delegate rebuilds a request with a new
 * session and a retry count. Both reach the session through a shared RepositoryHolder, so until a
 * repository is set the interceptor passes requests through and the delegate returns null.
 */
package de.calbezo.core.api.di.modules;

import android.app.Application;
import android.text.TextUtils;

import app.res.StringRes;
import de.calbezo.core.api.RepositoryHolder;
import de.calbezo.core.api.TlsSocketFactory;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.exceptions.NoNetworkException;
import de.calbezo.core.api.interceptors.SessionRefreshAuthenticator;
import de.calbezo.core.api.interceptors.SessionRefreshAuthenticatorDelegate;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.interceptors.ApiInterceptorSource;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;

import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.ConnectionSpec;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;

public class OkHttpClientModule {

    private static final String ACCEPT_HEADER = "Accept";
    private static final String USER_AGENT_HEADER = "User-Agent";
    private static final String AUTHORIZATION_HEADER = "Authorization";
    /**
     * Sent next to X-Session-Id; the header interceptor always writes 0, and the refresh delegate
     * writes the count it is given.
     */
    private static final String RETRY_COUNT_HEADER = "X-Retry-Count";
    /**
     * These are request headers that callers set to a millisecond value; provideTimeoutInterceptor
     * reads them and strips them before the rest of the chain runs.
     */
    private static final String CONNECT_TIMEOUT_HEADER = "CONNECT_TIMEOUT";
    private static final String READ_TIMEOUT_HEADER = "READ_TIMEOUT";
    private static final String WRITE_TIMEOUT_HEADER = "WRITE_TIMEOUT";

    /**
     * Client without cache or authentication. The connectivity check runs first, so an offline
     * call fails before anything else; logging runs last, so it sees the headers the earlier
     * interceptors set.
     */
    OkHttpClient provideOkHttpClient(Interceptor loggingInterceptor,
            Interceptor connectivityInterceptor, Interceptor userAgentInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(connectivityInterceptor);
        builder.addInterceptor(userAgentInterceptor);
        builder.addInterceptor(loggingInterceptor);
        return configureTls(builder).build();
    }

    /**
     * Push client: it uses the disk cache, and the push auth interceptor sets Accept,
     * Authorization and User-Agent itself, so no separate user-agent interceptor is added.
     */
    OkHttpClient provideOkHttpClient(Cache cache, Interceptor loggingInterceptor,
            Interceptor connectivityInterceptor, Interceptor pushAuthInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        builder.addInterceptor(connectivityInterceptor);
        builder.addInterceptor(pushAuthInterceptor);
        builder.addInterceptor(loggingInterceptor);
        return configureTls(builder).build();
    }

    /**
     * Main API client. Timeout overrides come right after the connectivity check, so they apply to
     * the rest of the chain. OkHttp consults the authenticator only when a response demands
     * authentication, such as a 401. Session headers are added after the auth headers and before
     * logging.
     */
    OkHttpClient provideOkHttpClient(Cache cache, Interceptor loggingInterceptor,
            Interceptor connectivityInterceptor, Authenticator sessionRefreshAuthenticator,
            Interceptor apiAuthInterceptor, Interceptor timeoutInterceptor,
            Interceptor sessionHeaderInterceptor) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.cache(cache);
        builder.addInterceptor(connectivityInterceptor);
        builder.addInterceptor(timeoutInterceptor);
        builder.authenticator(sessionRefreshAuthenticator);
        builder.addInterceptor(apiAuthInterceptor);
        builder.addInterceptor(sessionHeaderInterceptor);
        builder.addInterceptor(loggingInterceptor);
        return configureTls(builder).build();
    }

    // Forces TLS 1.2 on API levels 16 to 20
    private OkHttpClient.Builder configureTls(OkHttpClient.Builder builder) {
        // On every other API level the builder is returned untouched.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN
                && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sslContext.init(null, null, null);
                // OkHttp takes a custom socket factory together with the trust manager that
                // matches it.
                builder.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()), getSystemTrustManager());
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS).tlsVersions(TlsVersion.TLS_1_2).build();
                // Specs are listed in order of preference: the TLS 1.2-only form of MODERN_TLS,
                // then COMPATIBLE_TLS as a fallback, then CLEARTEXT so plain http URLs still work.
                List<ConnectionSpec> specs = new ArrayList<ConnectionSpec>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                specs.add(ConnectionSpec.CLEARTEXT);
                builder.connectionSpecs(specs);
            } catch (Exception exc) {
                // Any failure, including the IllegalStateException from getSystemTrustManager, is
                // only logged; the client is still built, with whatever settings were applied
                // before the failure.
                AppLog.errorWithMessage(
                        "Error while setting TLS 1.2 on Android SDK " + android.os.Build.VERSION.SDK_INT, exc);
            }
        }
        return builder;
    }

    private X509TrustManager getSystemTrustManager() throws KeyStoreException, NoSuchAlgorithmException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init((KeyStore) null);
        TrustManager[] trustManagers = factory.getTrustManagers();
        // Only a result of exactly one X509TrustManager is accepted; any other result throws, and
        // configureTls catches and logs it.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }

        return (X509TrustManager) trustManagers[0];
    }

    Interceptor provideConnectivityInterceptor(ApiInterceptorSource apiInterceptorSource) {
        // Runs on every request: when apiInterceptorSource reports no network, NoNetworkException
        // is thrown and the rest of the chain never runs.
        return chain -> {
            if (!apiInterceptorSource.isNetworkAvailable()) {
                throw new NoNetworkException();
            }
            return chain.proceed(chain.request());
        };
    }

    /**
     * Rewrites X-Session-Id with the repository's current session. It passes the request through
     * unchanged while logging out, or when no repository or AccountManager instance exists.
     */
    Interceptor provideSessionHeaderInterceptor(RepositoryHolder repositoryHolder) {
        return new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Only requests that already carry a session id get the current session
                if (repositoryHolder.getRepository() == null
                        || request.header("X-Session-Id") == null
                        || AccountManager.getInstance() == null || AccountManager.getInstance().isLoggingOut()) {
                    return chain.proceed(request);
                }
                // Asks with false, whereas the refresh delegate asks with true; a null session
                // leaves the request as it was.
                final Session session = repositoryHolder.getRepository().getUserSession(false);
                if (session == null) {
                    return chain.proceed(request);
                }
                // header() replaces the session id the caller set instead of adding a second one,
                // and this path always sends retry count 0.
                return chain.proceed(addSessionHeaders(chain.request(), session, 0));
            }

            private Request addSessionHeaders(Request request, Session session, int retryCount) {
                Request.Builder builder = request.newBuilder();
                builder.header("X-Session-Id", session.getSessionId());
                builder.header(RETRY_COUNT_HEADER, String.valueOf(retryCount));
                return builder.build();
            }
        };
    }

    Interceptor provideUserAgentInterceptor(Application application) {
        return chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            requestBuilder.header(USER_AGENT_HEADER, AppContext.getUserAgent(application));

            return chain.proceed(requestBuilder.build());
        };
    }

    /**
     * Overwrites Accept, Authorization and User-Agent on every API request; the token is read from
     * a string resource on each call rather than cached.
     */
    Interceptor provideApiAuthInterceptor(Application application) {
        return chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            requestBuilder.header(ACCEPT_HEADER, "application/json")
                    .header(AUTHORIZATION_HEADER, AppContext.getContext().getString(StringRes.api_token))
                    .header(USER_AGENT_HEADER, AppContext.getUserAgent(application));
            return chain.proceed(requestBuilder.build());
        };
    }

    /**
     * Same as the API auth interceptor, but with the push media type in Accept and the push token
     * resource.
     */
    Interceptor providePushAuthInterceptor(Application application) {
        return chain -> {
            Request.Builder requestBuilder = chain.request().newBuilder();
            requestBuilder.header(ACCEPT_HEADER, "application/de.calbezo.push.v2+json")
                    .header(AUTHORIZATION_HEADER, AppContext.getContext().getString(StringRes.push_api_token))
                    .header(USER_AGENT_HEADER, AppContext.getUserAgent(application));
            return chain.proceed(requestBuilder.build());
        };
    }

    Authenticator provideSessionRefreshAuthenticator(RepositoryHolder holder) {
        return new SessionRefreshAuthenticator(new SessionRefreshAuthenticatorDelegate() {
            // Returns null when there is no repository or getUserSession(true) yields no session;
            // otherwise it returns a copy of the request with the new session id and the retry
            // count passed in.
            @Override public Request refreshRequest(Request request, int retryCount) {
                if (holder.getRepository() != null) {
                    final Session session = holder.getRepository().getUserSession(true);
                    if (session != null) {
                        return addSessionHeaders(request, session, retryCount);
                    }
                }

                return null;
            }

            private Request addSessionHeaders(Request request, Session session, int retryCount) {
                Request.Builder builder = request.newBuilder();
                builder.header("X-Session-Id", session.getSessionId());
                builder.header(RETRY_COUNT_HEADER, String.valueOf(retryCount));
                return builder.build();
            }
        });
    }

    /**
     * Lets a single call override timeouts through request headers. For example, with defaults of
     * 10000 ms each and CONNECT_TIMEOUT: 3000, connect becomes 3000 while read and write stay at
     * 10000, and the header is removed before the request goes on.
     */
    Interceptor provideTimeoutInterceptor() {
        return chain -> {
            Request request = chain.request();

            // Default timeouts of the chain.
            int connectTimeOutInMillis = chain.connectTimeoutMillis();
            int readTimeOutInMillis = chain.readTimeoutMillis();
            int writeTimeOutInMillis = chain.writeTimeoutMillis();

            // If the timeout is set in request header, then we have to override default timeout settings.
            String connectTimeout = request.header(CONNECT_TIMEOUT_HEADER);
            String readTimeout = request.header(READ_TIMEOUT_HEADER);
            String writeTimeout = request.header(WRITE_TIMEOUT_HEADER);

            // No timeout request present in header. So send the default interceptor chain.
            if (connectTimeout == null && readTimeout == null && writeTimeout == null) {
                return chain.proceed(request);
            }

            // New timeout values are set if present in header else default is taken.
            if (!TextUtils.isEmpty(connectTimeout)) {
                connectTimeOutInMillis = Integer.valueOf(connectTimeout);
            }

            if (!TextUtils.isEmpty(readTimeout)) {
                readTimeOutInMillis = Integer.valueOf(readTimeout);
            }

            if (!TextUtils.isEmpty(writeTimeout)) {
                writeTimeOutInMillis = Integer.valueOf(writeTimeout);
            }

            // Remove the timeout request key from header as it is not needed anymore.
            Request.Builder requestBuilder = request.newBuilder();
            requestBuilder.removeHeader(CONNECT_TIMEOUT_HEADER);
            requestBuilder.removeHeader(READ_TIMEOUT_HEADER);
            requestBuilder.removeHeader(WRITE_TIMEOUT_HEADER);

            // The with* calls return a chain that carries the new timeouts for this call only;
            // other requests keep the client's defaults.
            return chain.withConnectTimeout(connectTimeOutInMillis, TimeUnit.MILLISECONDS)
                    .withReadTimeout(readTimeOutInMillis, TimeUnit.MILLISECONDS)
                    .withWriteTimeout(writeTimeOutInMillis, TimeUnit.MILLISECONDS)
                    .proceed(requestBuilder.build());
        };
    }

    Cache provideCache(Application application) {
        // 10 * 1024 * 1024 = 10,485,760 bytes in the app cache directory; each call creates a new
        // Cache object on that directory.
        return new Cache(application.getCacheDir(), 10 * 1024 * 1024); // 10 MB
    }

    Interceptor provideLoggingInterceptor() {
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        // The level is fixed when the interceptor is created: BODY when AppLog reports debug
        // enabled, otherwise NONE, which keeps the interceptor in the chain but logs nothing.
        interceptor.setLevel(AppLog.isDebugEnabled() ?
                HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
        return interceptor;
    }
}
