/*
 * Loads images into views or bitmaps through one shared Picasso instance, whose OkHttp client
 * forces TLS 1.2 on API 16 to 20. Each loader wraps a single Picasso request built in a
 * constructor. Chained setters add placeholder, fallback, resize, transformation and tag, and
 * show, into or get starts the request. hasSource records whether a real source was given; it
 * decides the placeholder, whether a progress view is shown, and whether the callback fails at
 * once.
 */
package de.calbezo.core.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import de.calbezo.core.api.TlsSocketFactory;
import de.calbezo.core.api.dao.ApiConfig;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

public class ImageLoader {

  /**
   * The pending Picasso request, configured by the setters and started by into or get.
   */
  private final RequestCreator creator;
  /**
   * Built once by createPicasso and shared by all loaders.
   */
  private static Picasso picasso;
  /**
   * Prefix for relative URLs in the String and ImageView constructor. While it is unset, the
   * server's default endpoint from ApiConfig is the prefix.
   */
  private static String baseUrl;
  private final ImageView target;
  /**
   * False for a null URL or Uri, or for an image id of zero or below; fixed at construction.
   */
  private final boolean hasSource;
  /**
   * Optional spinner shown while a load with a source runs, and hidden when it ends.
   */
  private View progressView;

  public ImageLoader(Context context, String url) {
    this.creator = getPicasso(context).load(url);
    this.target = null;
    this.hasSource = (url != null);
  }

  public ImageLoader(Context ctx, Uri urlUri, ImageView target) {
    this.creator = getPicasso(ctx).load(urlUri);
    this.target = target;
    this.hasSource = (urlUri != null);
  }

  public ImageLoader(Context context, String url, ImageView target) {
    // Empty or null URLs become null, giving a loader without a source. URLs starting with neither
    // "http" (which also covers https) nor "file" are relative. With baseUrl unset, "img/a.png"
    // becomes the default endpoint plus "img/a.png" before normalizing.
    this(
        context,
        TextUtils.isEmpty(url)
            ? null
            : NetworkUtils.normalizeUrl(
                !url.startsWith("http") && !url.startsWith("file")
                    ? (baseUrl != null ? baseUrl : ApiConfig.getInstance().getUrls().defaultEndpoint) + url : url),
        target);
  }

  public ImageLoader(Context ctx, int imageId, ImageView target) {
    this.creator = getPicasso(ctx).load(imageId);
    this.target = target;
    // Ids of zero or below count as no source.
    this.hasSource = (imageId > 0);
  }

  public static void invalidate(Context context, String url) {
    getPicasso(context).invalidate(url);
  }

  public ImageLoader placeholder(final int placeholderResource) {
    // The same resource serves as both placeholder and error image.
    creator.placeholder(placeholderResource).error(placeholderResource);
    return this;
  }

  public static Picasso getPicasso(Context appContext) {
    Picasso picasso = createPicasso(appContext);
    // In debug mode Picasso's coloured indicators are turned on, and they are set again on each
    // call.
    if (AppLog.isDebugEnabled()) {
      picasso.setIndicatorsEnabled(true);
    }
    return picasso;
  }

  public static void loadWithOptions(final Context ctx, final String url, final ImageView target,
      View progressView, int placeholderResource, Object tag, Transformation addTransformation) {
    ImageLoader loader = new ImageLoader(ctx, url, target).setProgressView(progressView);
    // Placeholder resources of zero or below are ignored.
    if (placeholderResource > 0) {
      loader.setFallback(placeholderResource);
    }
    if (addTransformation != null) {
      loader.setTransformation(addTransformation);
    }
    if (tag != null) {
      loader.tag(tag);
    }
    loader.show();
  }

  public static void load(final Context ctx, final String url, final ImageView target,
      final View progressView, final int placeholderResource, final Object tag) {
    loadWithOptions(ctx, url, target, progressView, placeholderResource, tag, null);
  }

  private static OkHttpClient.Builder enableTls12(OkHttpClient.Builder client) {
    // Only API 16 to 20 are changed; other versions get the builder back untouched.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
        && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      try {
        SSLContext sc = SSLContext.getInstance("TLSv1.2");

        sc.init(null, null, null);
        client.sslSocketFactory(new TlsSocketFactory(sc.getSocketFactory()), ImageLoader.getTrustManager());

        // Built from ConnectionSpec.MODERN_TLS, but limited to TLS 1.2 only.
        ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
            .tlsVersions(TlsVersion.TLS_1_2)
            .build();

        // The list order sets preference: the TLS 1.2 spec first, then the compatible TLS spec,
        // then cleartext.
        List<ConnectionSpec> specs = new ArrayList<>();
        specs.add(cs);
        specs.add(ConnectionSpec.COMPATIBLE_TLS);
        specs.add(ConnectionSpec.CLEARTEXT);

        client.connectionSpecs(specs);

      } catch (Exception exception) {
        // Any failure, including the trust manager check, is logged, and the builder is returned
        // as it stands, so Picasso still gets a client.
        AppLog.errorWithMessage("Error while setting TLS 1.2 on Android SDK "
            + Build.VERSION.SDK_INT, exception);
      }
    }
    return client;
  }

  /**
   * Synchronized so that concurrent first calls build only one instance; the context of the first
   * call is the one kept.
   */
  private static synchronized Picasso createPicasso(Context appContext) {
    if (picasso == null) {
      Picasso.Builder builder = new Picasso.Builder(appContext);

      // set default okhttp client for Picasso with TLS 1.2
      OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
      ImageLoader.enableTls12(okHttpBuilder);
      builder.downloader(new OkHttp3Downloader(okHttpBuilder.build()));

      // Each failed load is reported through AppLog.error, which ignores a null exception.
      builder.listener((picasso, uri, exception) -> AppLog.error(exception));
      picasso = builder.build();
    }
    return picasso;
  }

  private static X509TrustManager getTrustManager()
      throws KeyStoreException, NoSuchAlgorithmException {
    TrustManagerFactory trustManagerFactory =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trustManagerFactory.init((KeyStore) null);

    TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
    // The platform default must yield exactly one X509 trust manager; anything else throws, and
    // enableTls12 catches it.
    if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
      throw new IllegalStateException(
          "Unexpected default trust managers:" + Arrays.toString(trustManagers));
    }
    return (X509TrustManager) trustManagers[0];
  }

  public void show() {
    // Starts the load with no callback.
    into(null);
  }

  public ImageLoader setProgressView(View progressView) {
    this.progressView = progressView;
    return this;
  }

  /**
   * The branch depends on hasSource, which this loader can never change. The resource id reaches
   * creator.error in both cases.
   */
  public ImageLoader setFallback(int fallbackResId) {
    if (hasSource) {
      creator.placeholder(null);
    } else {
      creator.placeholder(fallbackResId);
    }
    creator.error(fallbackResId);
    return this;
  }

  private ImageLoader resize(int width, int height) {
    // Portrait-shaped bounds fix the width, and landscape or square bounds fix the height; Picasso
    // keeps the aspect ratio for the dimension passed as zero.
    boolean shouldKeepAspectRatio = width < height;
    creator.resize(shouldKeepAspectRatio ? width : 0,
        shouldKeepAspectRatio ? 0 : height);
    return this;
  }

  public ImageLoader fitScreenWithMargin(int margin) {
    // Example: a 1080 by 1920 screen with margin 20 gives 1040 by 1880, so the call is
    // resize(1040, 0).
    int width = AppContext.getResources().getDisplayMetrics().widthPixels - (2 * margin);
    int height = AppContext.getResources().getDisplayMetrics().heightPixels - (2 * margin);
    this.resize(width, height);
    return this;
  }

  public ImageLoader setTransformation(Transformation transformation) {
    creator.transform(transformation);
    return this;
  }

  public ImageLoader tag(Object tag) {
    creator.tag(tag);
    return this;
  }

  public Bitmap get() {
    try {
      // Loads synchronously. An IOException is logged as a warning in debug mode only and yields
      // null.
      return creator.get();
    } catch (IOException e) {
      AppLog.warn(e);
      return null;
    }
  }

  public void into(Callback callback) {
    if (target != null) {
      // Clears the old image first so that a reused view does not show its previous image during
      // the load.
      target.setImageDrawable(null);

      // The progress view is shown only when there is something to load; ViewCallback hides it
      // again and forwards to the caller's callback.
      if (progressView != null && hasSource) {
        progressView.setVisibility(View.VISIBLE);
        creator.into(target, new ViewCallback(progressView, callback));
      } else {
        // Without a source, any given progress view is hidden at once.
        if (progressView != null) {
          progressView.setVisibility(View.INVISIBLE);
        }

        if (callback != null) {
          creator.into(target, callback);
        } else {
          creator.into(target);
        }
      }
    }

    // The fallback image is set by Picasso if there is a resource (fallback).
    // When there isnt, we don't get the callback by default.
    if (!hasSource && callback != null) {
      // Reported as an error with a null exception.
      callback.onError(null);
    }
  }

  /**
   * For callers that only need onError.
   */
  public static abstract class EmptyCallback implements Callback {
    @Override public void onSuccess() { /* empty */ }
  }

  /**
   * Hides a view on both success and failure; failures are logged only in debug mode.
   */
  public static abstract class SimpleCallback implements Callback {
    @Override public void onSuccess() {
      hideView();
    }

    @Override public void onError(Exception e) {
      hideView();
      AppLog.debugThrowable(e);
    }

    protected abstract void hideView();
  }

  public static class ViewCallback extends SimpleCallback {
    /**
     * Held weakly so that a pending request does not keep the view alive.
     */
    private final WeakReference<View> viewRef;
    private final Callback callback;

    ViewCallback(View view, Callback callback) {
      this.viewRef = new WeakReference<>(view);
      this.callback = callback;
    }

    @Override public void onSuccess() {
      // The caller's callback runs before the view is hidden.
      if (callback != null) callback.onSuccess();
      super.onSuccess();
    }

    @Override public void onError(Exception e) {
      if (callback != null) callback.onError(e);
      super.onError(e);
    }

    @Override protected void hideView() {
      if (viewRef.get() != null) {
        viewRef.get().setVisibility(View.INVISIBLE);
      }
    }
  }
}
