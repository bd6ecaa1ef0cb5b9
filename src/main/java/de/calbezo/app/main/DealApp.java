/*
 * Sets up the application process. onCreate first initialises the app variant, the shared context
 * with the API Gson and the API config, then runs the superclass, then sets up tracking. It then
 * registers resolvers, screens, drawer items and the main activity class in the static Config.
 * Variant checks set a title drawable and a feature switch, and the security provider is updated
 * through Google Play services, with failures only logged. The class also holds URL path and
 * segment constants, keeps the last constructed instance as a static context and builds a contact
 * email with device details.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.multidex.MultiDex;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;

import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.di.AppController;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.ToolbarActivity;

import app.res.R;
import app.res.StringRes;
import app.res.values.DrawableRes;

public class DealApp extends AppController {

    public static final String SHOP_OVERVIEW_PATH = "/schnaeppchen-uebersicht";
    public static final String BONUS_DEALS_PATH = "/bonus-deals";
    public static final String BONUS_DEALS_LOGIN_PATH = BONUS_DEALS_PATH + "/?login";
    public static final String USER_DEALS_PATH = "/user-deals";
    public static final String SUBMISSION_PATH = "/einsendung";
    public static final String FREE_PATH = "/kostenloses";
    public static final String CONSULTING_PATH = "/beratung";
    public static final String MAGAZINE_PATH = "/magazin";
    public static final String NEWSLETTER_PATH = "/schnaeppchen-newsletter";
    public static final String LOGIN_PATH = "/login";
    public static final String REGISTER_PATH = "/register";
    public static final String USER_OVERVIEW_PATH = "/user-uebersicht/?";
    public static final String APP_USER_OVERVIEW_PATH = "/app-user-uebersicht/?";
    /**
     * Two paths are built from others; for example, this one is "/app-user-uebersicht/?type".
     */
    public static final String APP_USER_OVERVIEW_TYPE_PATH = APP_USER_OVERVIEW_PATH + "type";

    public static final String MY_FEED_SEGMENT = "myfeed";
    public static final String DEALS_SEGMENT = "deals";
    public static final String TOP_DEALS_SEGMENT = "topdeals";
    public static final String USER_DEALS_SEGMENT = "userdeals";
    public static final String CONSULTING_SEGMENT = "beratung";
    public static final String MAGAZINE_SEGMENT = "magazin";
    public static final String FREE_SEGMENT = "kostenloses";

    private static DealApp instance;

    public DealApp() {
        super();
        // The static instance is set in the constructor, so getAppContext returns null until the
        // application object exists.
        instance = this;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex is installed right after the base context is attached, before onCreate runs, so
        // classes in secondary dex files can be loaded from then on.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        // This setup runs before super.onCreate, and the tracking setup below reads its id from
        // ApiConfig, so ApiConfig.init has to come first.
        App.setup(this);
        AppContext.init(this,
                Api.gsonBuilder
                .create(),
                null);
        ApiConfig.init(this);

        super.onCreate();

        Action.setupTracking(this, ApiConfig.getTrackingId());
        Action.toggleUserProperties(App.useUserProperties());

        Config.listCacheResolver = new ListCacheResolverImpl();
        Config.drawerItemResolver = new DrawerItemResolverImpl();
        Config.drawerStrategy = new DrawerStrategy();

        Config.screens = Screen.values();
        Config.drawerItems = DrawerItem.values();
        Config.mainActivityClass = MainActivity.class;

        // These are variant-specific settings: one variant gets a title drawable, and another
        // turns featureEnabled off.
        if (App.is(App.MY_TOP_DEALS)) {
            Config.titleRes = DrawableRes.title;
        }
        DateFormatter.init();

        if (App.is(App.MEIN_BABY_123)) {
            Config.featureEnabled = false;
        }

        // update the security provider through Google Play services
        try {
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException notAvailable) {
            // Both unavailable and repairable Play services states are only logged, and startup
            // continues.
            AppLog.debugThrowable(notAvailable);
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    public static void sendContactEmail(String mail, ToolbarActivity activity) {
        // Nothing is sent while the activity is not running.
        if (activity.isRunning()) {
            Action.APP_CONTACT.track();
            String deviceInfo = AppContext.getDeviceInfo(activity);
            // The body is a divider, "Device info:", the device info, the push token and the
            // device id on their own lines, then the divider again.
            String notificationInfo = "\nFCM Token: " + Preferences.getString(StringRes.key_push_token);
            String deviceId = "\n\nDevice ID: " + DeviceDao.getDeviceId();
            String divider = "\n\n------------------------------\n\n";
            sendEmail(activity, new String[]{mail},
                    activity.getString(StringRes.contact_subject, activity.getString(StringRes.app_name)),
                    divider + "Device info:\n" + deviceInfo + notificationInfo + deviceId + divider);
        }
    }

    private static void sendEmail(Context context, String[] emails, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO)
                .setData(Uri.parse("mailto:"))
                .putExtra(Intent.EXTRA_EMAIL, emails)
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);
        // The intent starts only when some app handles mailto: intents; otherwise the call does
        // nothing.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }
}
