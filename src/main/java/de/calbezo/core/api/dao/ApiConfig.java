package de.calbezo.core.api.dao;

import android.content.Context;

import com.google.gson.Gson;

import de.calbezo.core.api.App;
import de.calbezo.core.api.model.Country;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.res.R;

/**
 * The server and app settings, read by init from the settings file shipped with the app
 * (res/raw/api_config.json): the server part is shared by all apps, the app part is picked by the
 * running App variant. App.setup must run before init.
 */
public final class ApiConfig {

    /** Base URLs of the three Retrofit 2 services; each ends in "/". */
    public static class Endpoints {
        /** The main API (ReactiveApiService). */
        public String defaultUrl;
        /** Data files and meta.json (ReactiveDataApiService). */
        public String backupUrl;
        /** The push device registry (ReactivePushApiService). */
        public String alternateUrl;
    }

    public static class ChatConfig {
        /** The chat socket, e.g. "ws://127.0.0.1:18089/chat". */
        public String url;
    }

    private static class Server {
        String host;
        String domain;
        Endpoints endpoints;
        Country.Urls urls;
        ChatConfig chat;
    }

    private static class AppSettings {
        String appKey;
        String filePrefix;
        String clientId;
        int appId;
        int variantId;
        String siteName;
        String countryCode;
        String language;
        String trackingId;
        String shareMessage;
        String contactEmail;
        String facebookUrl;
    }

    private static class Settings {
        Server server;
        Map<String, AppSettings> apps;
    }

    private static ApiConfig instance;

    private final Server server;
    private final AppSettings app;

    private ApiConfig(Server server, AppSettings app) {
        this.server = server;
        this.app = app;
    }

    /**
     * Reads the settings file. A missing or unreadable file, or one without the running app, is a
     * broken build and throws.
     */
    public static void init(Context context) {
        Settings settings;
        try (InputStream in = context.getResources().openRawResource(R.raw.api_config);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            settings = new Gson().fromJson(reader, Settings.class);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the API settings", e);
        }
        AppSettings app = settings.apps.get(App.which().name());
        if (settings.server == null || app == null) {
            throw new IllegalStateException("The API settings have no server or no entry for " + App.which());
        }
        instance = new ApiConfig(settings.server, app);
    }

    public static ApiConfig getInstance() {
        return instance;
    }

    // server

    /** Base URLs of the Retrofit 1 services (RoboSpice). */
    public Country.Urls getUrls() {
        return server.urls;
    }

    public Endpoints getEndpoints() {
        return server.endpoints;
    }

    public ChatConfig getChatConfig() {
        return server.chat;
    }

    /** The server's host name, as shown in network error messages. */
    public String getHost() {
        return server.host;
    }

    /** The site's domain as users know it, e.g. in "log in to ...". */
    public String getDomain() {
        return server.domain;
    }

    // app

    /** Short key of the app, used in cache and preference keys. */
    public static String getAppKey() {
        return instance.app.appKey;
    }

    /** Prefix of the app's file names. */
    public static String getFilePrefix() {
        return instance.app.filePrefix;
    }

    /** The client id the app logs in with. */
    public String getClientId() {
        return app.clientId;
    }

    /** The app's id on the push server. */
    public int getAppId() {
        return app.appId;
    }

    /** The app variant's id on the push server. */
    public int getVariantId() {
        return app.variantId;
    }

    public String getSiteName() {
        return app.siteName;
    }

    public static String getCountryCode() {
        return instance.app.countryCode;
    }

    public static String getLanguage() {
        return instance.app.language;
    }

    public static String getTrackingId() {
        return instance.app.trackingId;
    }

    public String getShareMessage() {
        return app.shareMessage;
    }

    public String getContactEmail() {
        return app.contactEmail;
    }

    public String getFacebookUrl() {
        return app.facebookUrl;
    }
}
