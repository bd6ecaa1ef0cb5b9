/*
 * Turns a RoboSpice request failure into a toast and leaves success handling to subclasses. A
 * RetrofitError that carries a response body is parsed as an ErrorResponse and mapped to a string
 * resource. Every other failure goes through getErrorMessage, which picks a network or HTTP text.
 * The fallbackResId field decides how much is shown. Subclasses hook in through onErrorStart,
 * onFinished and the overridable show methods.
 */
package de.calbezo.core.api;

import android.content.Context;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.exception.RequestCancelledException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.response.ErrorResponse;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.base.NetworkUtils;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;

import retrofit.RetrofitError;
import app.res.StringRes;

public abstract class Callback<T> implements RequestListener<T> {

    public static final int SHOW_DETAILS = 0;
    public static final int HIDE_DETAILS = -1;

    /**
     * Holds the application context rather than the caller's, and only weakly. getContext
     * therefore returns null once that context is collected, or when none was given.
     */
    private final WeakReference<Context> contextRef;
    /**
     * Holds HIDE_DETAILS (-1), SHOW_DETAILS (0) or a positive string resource id. It is compared
     * by value, so any other negative number behaves like HIDE_DETAILS.
     */
    private int fallbackResId;

    public Callback() {
        this(null, HIDE_DETAILS);
    }

    public Callback(Context context) {
        this(context, SHOW_DETAILS);
    }

    public Callback(Context context, int fallbackResId) {
        this.contextRef = context != null ? new WeakReference<>(context.getApplicationContext()) : null;
        this.fallbackResId = fallbackResId;
    }

    @Override
    public final void onRequestFailure(SpiceException exception) {
        // Cancelled requests are only logged at info level, and they skip both onErrorStart and
        // onFinished.
        if(exception instanceof RequestCancelledException) {
            AppLog.infoThrowable(exception);
            return;
        }

        onErrorStart(exception);

        // A null exception still reaches onErrorStart, but it returns before any message is shown
        // and before onFinished.
        if(exception == null) {
            return;
        }

        if(exception.getCause() != null && exception.getCause() instanceof RetrofitError) {
            RetrofitError ex = (RetrofitError) exception.getCause();

            if(ex.getResponse() == null || ex.getResponse().getBody() == null) {
                AppLog.warn(exception);

                showRetrofitError(ex);
            } else {
                String body = null;

                try {
                    // Several failures here land in the catch and fall back to showRetrofitError:
                    // an unparsable body, an ErrorResponse with no error entries, or showApiError
                    // finding no matching string resource.
                    body = ex.getBodyAs(String.class).toString();
                    ErrorResponse error = AppContext.getJsonParser().fromJson(body, ErrorResponse.class);
                    if(error != null) {
                        AppLog.warnWithMessage(body, exception);
                        showApiError(error);
                    } else {
                        AppLog.errorWithMessage(body, exception);
                        showRetrofitError(ex);
                    }
                } catch (Exception ignored) {
                    AppLog.errorWithMessage(ignored.getMessage() + " ### " + body, exception);
                    showRetrofitError(ex);
                }
            }
        } else {
            AppLog.warn(exception);
            handleError(exception);
        }

        // Runs after every handled failure, but not for cancellations or a null exception, which
        // return earlier.
        onFinished(exception);
    }

    protected void handleError(SpiceException exception) {
        String message = getErrorMessage(exception);

        if(message != null) {
            showMessage(message);
        } else {
            showFallbackMessage();
        }
    }

    protected void onFinished(SpiceException exception) { }

    protected void onErrorStart(SpiceException exception) { }

    /**
     * After this call, showFallbackMessage does nothing and getErrorMessage stops producing
     * network and detail texts.
     */
    protected final void clearFallbackResId() {
        fallbackResId = HIDE_DETAILS;
    }

    public final Context getContext() {
        return contextRef != null ? contextRef.get() : null;
    }

    protected final void showFallbackMessage() {
        if(fallbackResId > 0) {
            showMessageRes(fallbackResId);
        }
    }

    /**
     * Uses only the first error entry and builds a resource name from its resource, field and
     * code. For example, resource session, field password and code invalid give
     * error_session_password_invalid, which is looked up at runtime in the app package.
     */
    protected void showApiError(ErrorResponse error) {
        ErrorResponse.ErrorDetail detail = error.getErrors().get(0);
        String errorStringIdName = ("error_" + detail.getResource() + "_" + detail.getField() + "_" + detail.getCode()).trim().toLowerCase();
        int resId = AppContext.getResources().getIdentifier(errorStringIdName, "string", AppContext.getPackageName());
        if(resId <= 0) {
            throw new IllegalArgumentException("Resource string not found: " + errorStringIdName);
        }
        // An invalid-credential error while someone is logged in logs them out and swaps the text
        // for the password-was-reset message.
        if((resId == StringRes.error_session_username_invalid || resId == StringRes.error_session_password_invalid) && AccountManager.isLoggedIn()) {
            AccountManager.logout(getContext());
            resId = StringRes.app_error_password_was_reset;
        }

        showMessageRes(resId);
    }

    protected void showRetrofitError(RetrofitError error) {
        String message = getErrorMessage(error);
        if(message != null) {
            showMessage(message);
        } else {
            showFallbackMessage();
        }
    }

    protected final void showMessageRes(int resId) {
        ImageClickHelper.showToast(getContext(), resId);
    }

    protected final void showMessage(String message) {
        ImageClickHelper.showToast(getContext(), message);
    }

    /**
     * A NoNetworkException, or no connectivity at all, yields the no-connection text. Otherwise
     * the cause is described, or the exception itself when it has no cause. A null description
     * becomes the slow-network text when the connection is slow. Both network texts are withheld
     * under HIDE_DETAILS.
     */
    protected final String getErrorMessage(Exception exception) {
        if(exception == null) {
            return null;
        }
        if(!(exception instanceof NoNetworkException) && NetworkUtils.isConnected(getContext())) {
            Throwable throwable = exception.getCause() != null ? exception.getCause() : exception;
            String message = getThrowableMessage(throwable);

            if(message == null && fallbackResId > HIDE_DETAILS && NetworkUtils.isSlowConnection(getContext())) {
                message = AppContext.getResources().getString(StringRes.app_error_network_slow);
            }

            return message;
        } else {
            return fallbackResId > HIDE_DETAILS ? AppContext.getResources().getString(StringRes.app_error_network_no_connection) : null;
        }
    }

    private String getThrowableMessage(Throwable throwable) {
        if(throwable instanceof RetrofitError) {

            // A network-kind RetrofitError is described by its underlying cause. For example, a
            // wrapped UnknownHostException produces the unknown-host text.
            if(throwable.getCause() != null && ((RetrofitError) throwable).getKind() == RetrofitError.Kind.NETWORK) {
                return getThrowableMessage(throwable.getCause());
            }

            // Only SHOW_DETAILS exposes the HTTP status and reason, e.g. "404 - Not Found".
            if(fallbackResId == SHOW_DETAILS && ((RetrofitError)throwable).getResponse() != null) {
                return ((RetrofitError)throwable).getResponse().getStatus() + " - " + ((RetrofitError)throwable).getResponse().getReason();
            }

            return null;

        } else if (throwable instanceof UnknownHostException) {

            return fallbackResId > HIDE_DETAILS ? AppContext.getResources().getString(StringRes.app_error_network_unknown_host, ApiConfig.getInstance().getHost()) : null;

        } else if(throwable instanceof SocketException || throwable instanceof SSLException || throwable instanceof InterruptedIOException || throwable instanceof EOFException) {

            // Socket, SSL, interrupted I/O (which includes socket timeouts) and end-of-stream
            // failures all share the timeout text, formatted with the configured API host.
            return fallbackResId > HIDE_DETAILS ? AppContext.getResources().getString(StringRes.app_error_network_timeout, ApiConfig.getInstance().getHost()) : null;

        } else {
            AppLog.error(throwable);

            // Unrecognised throwables are logged as errors, and their localized message is shown
            // only under SHOW_DETAILS.
            return fallbackResId == SHOW_DETAILS ? throwable.getLocalizedMessage() : null;
        }
    }

}
