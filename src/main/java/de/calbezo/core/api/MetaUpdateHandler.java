/*
 * Fetches the server's meta data once per foreground start and fans the single result out to
 * independent tasks. These are an update message, a list refresh, feed category mappings, a
 * one-time analytics property and an asset download. Every task subscribes to one cached Single,
 * so the request runs once and the result is saved to preferences before any task sees it. All
 * subscriptions go into the CompositeDisposable shared with Meta, which clears it on each activity
 * pause and when the app stops.
 */
package de.calbezo.core.api;

import android.content.Context;

import de.calbezo.core.api.callbacks.ErrorLogCallback;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.helpers.CategoryCounter;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.FeedCategory;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Preferences;

import io.reactivex.Completable;
import io.reactivex.Single;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.List;
import app.res.StringRes;

class MetaUpdateHandler {

    private AppMetaCallbacks callbacks;
    private CompositeDisposable disposables;
    private Repository repository;
    /**
     * Replaced by runUpdates with the starting activity. It is weak, so a finished activity can be
     * collected, which leaves handleMetaData with a null context.
     */
    private WeakReference<Context> contextRef;

    MetaUpdateHandler(CompositeDisposable disposables, AppMetaCallbacks callbacks, Context context, Repository repository) {
        this.disposables = disposables;
        this.callbacks = callbacks;
        this.contextRef = new WeakReference<>(context);
        this.repository = repository;
    }

    private void saveFeedCategories(List<FeedCategory> feedCategories) {
        Preferences.putLong(StringRes.key_app_last_feed_categories_update, System.currentTimeMillis());

        ContentCache.setFeedCategoryMappings(feedCategories);
    }

    /**
     * The flag is set only when a device exists, so without one the property is tried again on the
     * next start.
     */
    private void sendCategoryCountProperty() {
        if(App.useUserProperties() && App.isFeedEnabled() && !Preferences.getBoolean(StringRes.key_app_user_property_feed_category_count_set, false)) {
            Device d = DeviceDao.getDevice();
            if(d != null) {
                Action.setUserProperty("myfeed_category_count", CategoryCounter.count(d.getTerms(), ContentCache.getCategoryIds()));
                Preferences.putBoolean(StringRes.key_app_user_property_feed_category_count_set, true);
            }
        }
    }

    void dispose() {
        if(disposables != null) {
            disposables.clear();
        }
    }

    /**
     * Stamps the refresh time first; runUpdates compares the server's lists timestamp against this
     * value on later starts.
     */
    private void refreshLists() {
        Preferences.putLong(StringRes.key_app_last_lists_update, System.currentTimeMillis());
        Api.shutdown();
        ContentCache.clearAllPosts();
        callbacks.onMetaUpdated();
    }

    /**
     * A newer server version takes precedence over the upgrade message. Otherwise, after an
     * upgrade, the update info is passed only when the installed code equals the server's latest.
     * For example, installed 53200 with latest 53200 passes it, while installed 53300 passes null.
     */
    private void handleMetaData(MetaData data, Context context) {
        int versionCode = AppContext.getVersionCode(context);
        if(data.getLatestVersionCode() > versionCode) {

            //Note: Newer version available
            callbacks.onAppStoppedWithKey(context, data.getUpdateInfo());

        } else if(Preferences.getBoolean(StringRes.key_app_show_update_message, false)) {

            //Note: App has been upgraded
            callbacks.onAppStartedWithKey(context, data.getLatestVersionCode() == versionCode ? data.getUpdateInfo() : null);
        }
    }

    /** The update message shows in the given activity, the one that brought the app to the foreground. */
    void runUpdates(Context context) {
        this.contextRef = new WeakReference<>(context);
        // Counts runs in preferences; this class never reads the count back.
        int startCount = Preferences.getInt(StringRes.key_app_update_start_count) + 1;
        Preferences.putInt(StringRes.key_app_update_start_count, startCount);

        // cache() makes all the subscribers below share one request and its saved result.
        Single<MetaData> metaObservable = repository.getMetaData()
            .doOnSuccess((Consumer<MetaData>) data -> {
                Preferences.putObject(StringRes.key_app_meta_data, data);
            }).cache();

        // The show-update flag is removed once this subscriber ends, on success or error, so the
        // upgrade message appears on one start only.
        Disposable showMessageDisposable = metaObservable
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .doFinally(() -> Preferences.remove(StringRes.key_app_show_update_message))
            .subscribe(data -> {

                //Show update alert
                handleMetaData(data, contextRef.get());

            }, AppLog::error);

        // Refreshes only when the server's lists timestamp is greater than the last local refresh
        // time.
        Disposable listsDisposable = metaObservable
            .filter((Predicate<MetaData>) data -> data.getListsUpdated() > Preferences.getLong(StringRes.key_app_last_lists_update))
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(data -> {
                refreshLists();
            }, AppLog::error);

        // There is no observeOn here, so this and the next subscriber run on whichever thread
        // delivers the meta data.
        Disposable feedTagsDisposable = metaObservable
            .subscribe((Consumer<MetaData>) data -> {
                saveFeedCategories(data.getFeedCategories());
            }, (Consumer<Throwable>) AppLog::error);

        Disposable categoryCountPropertyDisposable = metaObservable
            .subscribe((Consumer<MetaData>) data -> {
                sendCategoryCountProperty();
            }, (Consumer<Throwable>) AppLog::error);

        // The assets timestamp is written before downloading starts. When the filter drops the
        // data, the Completable finishes without any download.
        Completable assetsDownload = metaObservable
            .filter((Predicate<MetaData>) data -> data.getAssetsUpdated() > Preferences.getLong(StringRes.key_app_last_assets_update))
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .doOnSuccess(data -> Preferences.putLong(StringRes.key_app_last_assets_update, System.currentTimeMillis()))
            .doOnError((Consumer<Throwable>) AppLog::error)
            .flatMapObservable(data -> {

                return io.reactivex.Observable.fromIterable(data.getAssets()).concatWith(io.reactivex.Observable.fromIterable(data.getExtraAssets()));

            }).flatMapCompletable((Function<String, Completable>) path -> {
                // Each path becomes one download. flatMapCompletable runs them all at once, and
                // the first failure ends the chain.
                return repository.downloadAsset(path);

            }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());

        ErrorLogCallback assetsObserver = new ErrorLogCallback() {
            @Override
            public void onError(Throwable throwable) {
                // Clearing the timestamp makes the next start download every asset again.
                Preferences.remove(StringRes.key_app_last_assets_update);

                AppLog.error(throwable);
            }
        };
        assetsDownload.subscribeWith(assetsObserver);

        // assetsObserver is added rather than assetsDownload, so disposing the set also cancels
        // the asset chain.
        disposables.addAll(showMessageDisposable, listsDisposable, feedTagsDisposable, categoryCountPropertyDisposable, assetsObserver);
    }

}
