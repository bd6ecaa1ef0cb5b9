/*
 * Runs app-wide start-up work, then tracks whether any activity is in the foreground. The
 * constructor wires listeners, loads the content cache, migrates stored data after an upgrade,
 * makes sure a device record exists and sends one-time analytics properties. An inner lifecycle
 * tracker counts started activities. When the count rises to one, it starts the API service, runs
 * the meta-data checks and re-registers the device. When it falls to zero, it clears pending
 * subscriptions, stops the service and saves the content cache.
 */
package de.calbezo.core.api;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.model.Session;
import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.UserProperties;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.BiConsumer;

import java.io.File;
import app.res.StringRes;

public final class Meta {

    private static final String ITEM_MANAGER_FILE_NAME = "item_manager.dat";
    private static final String FONT_FILE_NAME = "icon_font.ttf";

    private final Repository repository;

    private AppMetaCallbacks callbacks;
    private MetaUpdateHandler updateHandler;
    /**
     * Shared with MetaUpdateHandler, so clearing it from either class cancels the same work. It is
     * only cleared, never disposed, so new work can still be added after each clear.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Counts started minus stopped activities; 0 means no activity is visible.
     */
    private int startedActivityCount;
    /**
     * Set by each constructor call, so a second Meta replaces the first for getInstance.
     */
    private static Meta instance;


    /**
     * Order matters here. The update handler must exist before the tracker is registered, because
     * the tracker uses it. handleVersionUpgrade runs before sendUserProperties because an upgrade
     * resets the flag that lets the properties be sent again.
     */
    public Meta(Application app, Repository repo, AppMetaCallbacks callbacks, AccountManager.Listener accountCallback, PushManager.RegistrationListener pushRegCallback, PushManager.NotificationClickResolver clickResolver, PushManager.NotificationDeleteResolver deleteResolver) {
        this.repository = repo;
        this.startedActivityCount = 0;
        instance = this;
        this.callbacks = callbacks;
        updateHandler = new MetaUpdateHandler(disposables, this.callbacks, app.getApplicationContext(), this.repository);

        app.registerActivityLifecycleCallbacks(new ActivityTracker());

        AccountManager.setListener(accountCallback);

        ContentCache.loadStore();

        PushManager.setResolvers(pushRegCallback, clickResolver, deleteResolver);

        // Only a device that already has an id is fetched. The device is ignored, and the lambda
        // passes the throwable, which is null on success, to AppLog.error.
        if(DeviceDao.hasDeviceId()) {
            disposables.add(
                repository.getDevice(DeviceDao.getDeviceId()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((BiConsumer<Device, Throwable>) (device, throwable) -> {
                    AppLog.error(throwable);
                })
            );
        }

        handleVersionUpgrade(app);

        sendUserProperties();
    }

    /**
     * Reads the MetaData that MetaUpdateHandler stores after each successful fetch. It may be
     * null, as getLastModified allows.
     */
    public static MetaData getMetaData() {
        return Preferences.getObject(StringRes.key_app_meta_data, MetaData.class);
    }

    /** The Meta the app built last; null before the app has started it. */
    public static Meta getInstance() {
        return instance;
    }

    /** When the server last changed the terms of a taxonomy (meta.json), 0 without meta data. */
    public long getLastModified(String taxonomy) {
        MetaData metaData = getMetaData();
        return metaData != null ? metaData.getLastUpdate(taxonomy) : 0L;
    }

    /**
     * Prefixed with the API config's file prefix, e.g. prefix demo gives demo_item_manager.dat, so
     * each config keeps its own store.
     */
    public static String getItemManagerFileName() { return ApiConfig.getFilePrefix() + "_" + ITEM_MANAGER_FILE_NAME; }

    /**
     * Called by the tracker when the last started activity stops.
     */
    public static void saveItemManager() {
        AppStorage.save(getItemManagerFileName(), ContentCache.getStore());
    }

    /**
     * Does nothing once a device is stored. Otherwise it builds one with no id, copying the stored
     * push setting and, when the feed is enabled, the default feed flags.
     */
    private void syncDevice() {
        //Check if device already registered
        if(DeviceDao.getDevice() == null) {
            Preferences.remove(StringRes.key_push_token_registered);
            Device device = new Device(null);
            device.setNotificationsEnabled(PushManager.isPushEnabledStored());

            if(App.isFeedEnabled()) {
                device.setFlag("manual_push_enabled", FeedTypes.isEnabledByDefault("manual_push_enabled"));
                device.setFlag("term_filter_enabled", FeedTypes.isEnabledByDefault("term_filter_enabled"));

                if(App.is(App.DEAL_DOCTOR)) {
                    device.setFlag("keyword_filter_enabled", FeedTypes.isEnabledByDefault("keyword_filter_enabled"));

                    // For this app, the term ids kept in DeviceDao's category and tag lists are
                    // copied onto the new device. Each id must parse as a long; otherwise a
                    // NumberFormatException propagates out of the constructor.
                    for (String category : new String[] {"category", "userdealcat"}) {
                        for (String id : DeviceDao.getTermIds(category)) {
                            device.addTerm(Long.parseLong(id), category);
                        }
                    }
                    for (String id : DeviceDao.getTagIds()) {
                        device.addTerm(Long.parseLong(id), "post_tag");
                    }
                }
            }

            DeviceDao.saveDevice(device);
        }
    }


    /**
     * Sends the analytics properties only while key_app_initial_user_properties_sent is false.
     * Properties that come from the device are skipped when no device is stored.
     */
    private void sendUserProperties() {
        if(App.useUserProperties()) {
            if(!Preferences.getBoolean(StringRes.key_app_initial_user_properties_sent, false)) {
                Action.clearUserId();
                Action.setUserProperty("logged_in", AccountManager.isLoggedIn());

                Action.setUserProperty("settings_list_layout", Preferences.isGridLayout() ? "grid" : "list");
                Action.setUserProperty("show_expired_deals", Preferences.isShowExpiredDeals());

                Device d = DeviceDao.getDevice();
                if(d != null) {
                    Action.setUserProperty("notifications_enabled", d.isNotificationsEnabled());
                    Action.setUserProperty("notifications_dnd", d.getDoNotDisturb().booleanValue());
                    if(App.isFeedEnabled()) {
                        // Each feed mode combines a local preference with the matching device flag
                        // through UserProperties.getMode. The keyword count is 0 when the device
                        // has no keyword list.
                        boolean keyword_enabled = Preferences.getBoolean(StringRes.key_feed_keywords_enabled, FeedTypes.isEnabledByDefault(StringRes.key_feed_keywords_enabled));
                        boolean term_enabled = d.getFlag("keyword_filter_enabled", FeedTypes.isEnabledByDefault("keyword_filter_enabled"));
                        int keywords_count = d.getKeywords() != null ? d.getKeywords().size() : 0;

                        Action.setUserProperty("myfeed_keyword_mode", UserProperties.getMode(keyword_enabled, term_enabled));
                        Action.setUserProperty("myfeed_keyword_count", keywords_count);

                        boolean editorChoice_enabled = Preferences.getBoolean(StringRes.key_feed_editors_choice_enabled, FeedTypes.isEnabledByDefault(StringRes.key_feed_editors_choice_enabled));
                        boolean editorChoice_term_enabled = d.getFlag("manual_push_enabled", FeedTypes.isEnabledByDefault("manual_push_enabled"));

                        Action.setUserProperty("myfeed_editorchoice_mode", UserProperties.getMode(editorChoice_enabled, editorChoice_term_enabled));

                        boolean category_enabled = Preferences.getBoolean(StringRes.key_feed_categories_enabled, FeedTypes.isEnabledByDefault(StringRes.key_feed_categories_enabled));
                        boolean category_term_enabled = d.getFlag("term_filter_enabled", FeedTypes.isEnabledByDefault("term_filter_enabled"));

                        Action.setUserProperty("myfeed_category_mode", UserProperties.getMode(category_enabled, category_term_enabled));
                    }
                }

                Preferences.putBoolean(StringRes.key_app_initial_user_properties_sent, true);
            }
        }
    }

    public String getIconFontPath() { return AppStorage.getDirectory() + File.separator + FONT_FILE_NAME; }

    /**
     * Runs the migration steps only when the installed version code is higher than the stored one,
     * and then always syncs the device. The new code is stored first. A stored code of 0 or less
     * does not raise the update-message flag.
     */
    private void handleVersionUpgrade(Context context) {
        int lastVersionCode = Preferences.getInt(StringRes.key_app_version_code);
        int versionCode = AppContext.getVersionCode(context);

        if(versionCode > lastVersionCode) {

            Preferences.putInt(StringRes.key_app_version_code, versionCode);
            if(lastVersionCode > 0) {
                Preferences.putBoolean(StringRes.key_app_show_update_message, true);
            }
            Preferences.remove(StringRes.key_push_disabled);

            // Steps are per app and cumulative. For example, for this app an upgrade from 35000
            // runs both the 35400 category reset and the 36100 data reset.
            if(App.is(App.CHINA_GADGETS)) {

                if(lastVersionCode < 35400) {
                    Preferences.remove(StringRes.key_deals_category);
                    Preferences.remove(StringRes.key_user_deals_category);
                }
                if(lastVersionCode < 36100) {
                    //Note: Clear user specific local data
                    AppStorage.delete(ApiConfig.getFilePrefix() + "_chat_data_store.dat");
                    Preferences.remove("PREF_KEY_CHAT_COUNT");

                    // Moves a session saved under the legacy key into AccountManager, drops the
                    // legacy key and the old token, then asks AccountManager to refresh the
                    // session.
                    Session s = Preferences.getObject("PREF_KEY_SESSION", Session.class);
                    if(s != null) {
                        AccountManager.saveSession(s);
                        Preferences.remove("PREF_KEY_SESSION");
                    }
                    Preferences.remove(AccountManager.getKeyPrefix() + "PREF_KEY_TOKEN");

                    AccountManager.refreshSession(context, true, null);
                }
            }

            if(App.is(App.MONSTER_DEALZ)) {
                if(lastVersionCode < 3030000) {
                    Preferences.remove(StringRes.key_deals_category);
                    Preferences.remove(StringRes.key_user_deals_category);

                    //Note: Clear user specific local data
                    AppStorage.delete(ApiConfig.getFilePrefix() + "_chat_data_store.dat");
                    Preferences.remove("PREF_KEY_CHAT_COUNT");

                    // Same session migration as the other apps' steps, done here within the single
                    // step below 3030000.
                    Session s = Preferences.getObject("PREF_KEY_SESSION", Session.class);
                    if(s != null) {
                        AccountManager.saveSession(s);
                        Preferences.remove("PREF_KEY_SESSION");
                    }
                    Preferences.remove(AccountManager.getKeyPrefix() + "PREF_KEY_TOKEN");

                    AccountManager.refreshSession(context, true, null);
                }
            }

            if(App.is(App.DEAL_DOCTOR)) {
                // Each step from 50400 on runs for every older version, so upgrading from 50300
                // runs the 50400, 51000, 51100, 52000 and 53200 steps.
                if(lastVersionCode < 50000) {
                    ContentCache.clearPushNotifications();

                } else if(lastVersionCode == 50000 && AppContext.getVersionName(context).contains("mcom")) {

                    Preferences.putInt(StringRes.key_push_new_posts, ContentCache.getPushNewPostIds().size());

                }
                if(lastVersionCode < 50400) {
                    Preferences.remove(StringRes.key_feed_editors_choice_enabled);
                    Preferences.remove(StringRes.key_app_learned_filter);

                    ContentCache.clearPushNotifications();

                }
                if(lastVersionCode < 51000) {
                    ContentCache.clearPushNotifications();

                }
                if(lastVersionCode < 51100) {

                    Action.setUserProperty("settings_list_layout", Preferences.isGridLayout() ? "grid" : "list");

                }
                if(lastVersionCode < 52000) {
                    //Note: Clear user specific local data
                    AppStorage.delete(ApiConfig.getFilePrefix() + "_chat_data_store.dat");
                    Preferences.remove("PREF_KEY_CHAT_COUNT");

                }
                if(lastVersionCode < 53200) {

                    Session s = Preferences.getObject("PREF_KEY_SESSION", Session.class);
                    if(s != null) {
                        AccountManager.saveSession(s);
                        Preferences.remove("PREF_KEY_SESSION");
                    }
                    Preferences.remove(AccountManager.getKeyPrefix() + "PREF_KEY_TOKEN");

                    AccountManager.refreshSession(context, true, null);
                }
            }

            if(App.is(App.MY_TOP_DEALS)) {
                if(lastVersionCode < 55000) {
                    //Note: Clear user specific local data
                    AppStorage.delete(ApiConfig.getFilePrefix() + "_chat_data_store.dat");
                    Preferences.remove("PREF_KEY_CHAT_COUNT");

                    Session s = Preferences.getObject("PREF_KEY_SESSION", Session.class);
                    if(s != null) {
                        AccountManager.saveSession(s);
                        Preferences.remove("PREF_KEY_SESSION");
                    }
                    Preferences.remove(AccountManager.getKeyPrefix() + "PREF_KEY_TOKEN");

                    AccountManager.refreshSession(context, true, null);
                }
            }

            // Runs on every upgrade, whichever app this is.
            Preferences.remove("PREF_KEY_APP_LEARNED_DRAWER");  //Note: older key, no longer used
            // Lets sendUserProperties, which runs after this method in the constructor, send the
            // initial properties again.
            Preferences.putBoolean(StringRes.key_app_initial_user_properties_sent, false);
        }

        // Runs on every construction, upgrade or not, so a missing device record is recreated.
        syncDevice();
    }


    /* --- CLASSES --- */

    private class ActivityTracker implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityPaused(Activity activity) {
            // Every pause clears the shared disposables. This cancels running meta-data, asset and
            // device work, even when another activity is about to take over.
            updateHandler.dispose();
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // Example: A starts (1), B starts (2), A stops (1, nothing happens), B stops (0, the
            // app is treated as stopped).
            startedActivityCount--;
            if(startedActivityCount == 0) {

                if(callbacks != null) {
                    callbacks.onAppStopped(activity);
                }
                if(disposables != null && !disposables.isDisposed()) {
                    disposables.clear();
                }
                Api.stopService();

                saveItemManager();
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Only the change from 0 to 1 runs the start work, so moving between activities does
            // not fetch meta data again.
            startedActivityCount++;
            if(startedActivityCount == 1) {

                if(callbacks != null) {
                    callbacks.onAppStarted(activity);
                }
                Api.start(activity);
                // Passes the activity that brought the app forward; handleMetaData later hands it
                // to the callbacks.
                updateHandler.runUpdates(activity);
                refreshDevice();
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        /**
         * Sends whatever device DeviceDao holds, which syncDevice ensured at construction. The
         * response is ignored apart from logging.
         */
        private void refreshDevice() {
            disposables.add(
                repository.registerDevice(DeviceDao.getDevice()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((BiConsumer<Device, Throwable>) (device, throwable) -> {
                    AppLog.error(throwable);
                })
            );
        }

    }

}
