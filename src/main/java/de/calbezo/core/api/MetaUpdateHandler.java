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

import g.b.b_2;
import g.b.o;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Loads meta data and runs the update checks: update message, lists refresh, feed categories,
 * category count property and assets.
 */
class MetaUpdateHandler {

    private AppMetaCallbacks callbacks;
    private CompositeDisposable disposables;
    private Repository repository;
    private WeakReference<Context> contextRef;

    MetaUpdateHandler(CompositeDisposable disposables, AppMetaCallbacks callbacks, Context context, Repository repository) {
        this.disposables = disposables;
        this.callbacks = callbacks;
        // Held weakly, so handleMetaData may get a null context.
        this.contextRef = new WeakReference<>(context);
        this.repository = repository;
    }

    private void saveFeedCategories(List<FeedCategory> feedCategories) {
        // The timestamp is written before the mappings are stored.
        Preferences.putLong(FilterKeys.key_app_last_feed_categories_update, System.currentTimeMillis());

        ContentCache.setFeedCategoryMappings(feedCategories);
    }

    private void sendCategoryCountProperty() {
        // Sent once. The flag is set only when a device exists, so it is retried on a later run
        // otherwise.
        if(App.useUserProperties() && App.isFeedEnabled() && !Preferences.getBoolean(FilterKeys.key_app_user_property_feed_category_count_set, false)) {
            Device d = DeviceDao.getDevice();
            if(d != null) {
                Action.setUserProperty("myfeed_category_count", CategoryCounter.count(d.getTerms(), ContentCache.getCategoryIds()));
                Preferences.putBoolean(FilterKeys.key_app_user_property_feed_category_count_set, true);
            }
        }
    }

    void dispose() {
        if(disposables != null) {
            disposables.dispose();
        }
    }

    /**
     * The timestamp is saved first. Api is shut down before cached posts are cleared, then callers
     * are told.
     */
    private void refreshLists() {
        Preferences.putLong(FilterKeys.key_app_last_lists_update, System.currentTimeMillis());
        Api.shutdown();
        ContentCache.clearAllPosts();
        callbacks.onMetaUpdated();
    }

    private void handleMetaData(MetaData data, Context context) {
        int versionCode = AppContext.getVersionCode(context);
        // A newer server version takes precedence. Otherwise, after an upgrade, the update info is
        // passed only when the installed version equals the latest one.
        if(data.getLatestVersionCode() > versionCode) {

            //Note: Newer version available
            callbacks.onAppStoppedWithKey(context, data.getUpdateInfo());

        } else if(Preferences.getBoolean(FilterKeys.key_app_show_update_message, false)) {

            //Note: App has been upgraded
            callbacks.onAppStartedWithKey(context, data.getLatestVersionCode() == versionCode ? data.getUpdateInfo() : null);
        }
    }

    void runUpdates() {
        // Counts every update run.
        int startCount = Preferences.getInt(FilterKeys.key_app_update_start_count) + 1;
        Preferences.putInt(FilterKeys.key_app_update_start_count, startCount);

        o<MetaData> metaObservable = repository.getMetaData()
            .c((Consumer<MetaData>) data -> {
                Preferences.putObject(FilterKeys.key_app_meta_data, data);
            }).c();

        Disposable showMessageDisposable = metaObservable
            .a(g.b.s.b.a_2.a())
            .b(() -> Preferences.remove(FilterKeys.key_app_show_update_message))
            .a(data -> {

                //Show update alert
                handleMetaData(data, contextRef.get());

            }, AppLog::error);

        // Lists are refreshed only when the server timestamp is later than the stored one.
        Disposable listsDisposable = metaObservable
            .a((Predicate<MetaData>) data -> data.getListsUpdated() > Preferences.getLong(FilterKeys.key_app_last_lists_update))
            .a(data -> {
                refreshLists();
            }, AppLog::error);

        Disposable feedTagsDisposable = metaObservable
            .a((Consumer<MetaData>) data -> {
                saveFeedCategories(data.getFeedCategories());
            }, (Consumer<Throwable>) AppLog::error);

        Disposable categoryCountPropertyDisposable = metaObservable
            .a((Consumer<MetaData>) data -> {
                sendCategoryCountProperty();
            }, (Consumer<Throwable>) AppLog::error);

        b_2 assetsDisposable = metaObservable
            .a((Predicate<MetaData>) data -> data.getAssetsUpdated() > Preferences.getLong(FilterKeys.key_app_last_assets_update))
            .a(g.b.z.b_2.b())
            .b(data -> Preferences.putLong(FilterKeys.key_app_last_assets_update, System.currentTimeMillis()))
            .a((Consumer<Throwable>) AppLog::error)
            .a(data -> {

                return g.b.j_2.a(data.getAssets()).a(g.b.j_2.a(data.getExtraAssets()));

            }).a((Function<String, b_2>) path -> {
                return repository.removeSession(path);

            }).a(g.b.s.b.a_2.a());

        ErrorLogCallback assetsObserver = new ErrorLogCallback() {
            @Override
            public void onError(Throwable throwable) {
                // The timestamp was written before the download, so removing it makes a later run
                // try the assets again.
                Preferences.remove(FilterKeys.key_app_last_assets_update);

                AppLog.error(throwable);
            }
        };
        assetsDisposable.c(assetsObserver);

        // assetsObserver is added rather than assetsDisposable, so disposing the set also cancels
        // the asset chain.
        disposables.addAll(showMessageDisposable, listsDisposable, feedTagsDisposable, categoryCountPropertyDisposable, assetsObserver);
    }

}
