/*
 * Reads ApiConfig's values under a plain Application and compares them with the settings file
 * shipped as the raw api_config resource. Two tests check the parsed base URLs, the host and the
 * values that depend on the running variant. The third scans the file's text itself, so that every
 * URL and e-mail domain in it points at the local machine.
 */
package de.calbezo.core.api.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import de.calbezo.core.api.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.res.R;

/**
 * The settings ApiConfig reads from the file shipped with the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ApiConfigTest {

    private Application app;

    @Before
    public void setUp() {
        app = DaoTestSupport.startApp();
    }

    @Test
    public void eachServiceIsFoundUnderItsBaseUrl() {
        ApiConfig config = ApiConfig.getInstance();

        // The service base URLs end in a slash while the plain endpoints do not. Chat uses a ws
        // scheme on the same host and port.
        assertEquals("http://127.0.0.1:18089/", config.getEndpoints().defaultUrl);
        assertEquals("http://127.0.0.1:18089/data/", config.getEndpoints().backupUrl);
        assertEquals("http://127.0.0.1:18089/push/", config.getEndpoints().alternateUrl);
        assertEquals("http://127.0.0.1:18089", config.getUrls().defaultEndpoint);
        assertEquals("http://127.0.0.1:18089/bonus", config.getUrls().bonusDealsEndpoint);
        assertEquals("ws://127.0.0.1:18089/chat", config.getChatConfig().url);
        assertEquals("127.0.0.1", config.getHost());
    }

    @Test
    public void theAppPartFollowsTheRunningVariant() {
        assertEquals(App.DEAL_DOCTOR, App.which());
        assertEquals("dealdoctor", ApiConfig.getAppKey());
        assertEquals("the push server's ids of the seed", 1, ApiConfig.getInstance().getAppId());
        assertEquals(1, ApiConfig.getInstance().getVariantId());
        assertEquals("de", ApiConfig.getLanguage());
        assertEquals("de", ApiConfig.getCountryCode());
        assertTrue(ApiConfig.getTrackingId() != null && !ApiConfig.getTrackingId().isEmpty());
        assertTrue(ApiConfig.getInstance().getClientId() != null);
    }

    @Test
    public void theShippedSettingsNameOnlyThisMachine() throws Exception {
        String text;
        // A Scanner with the delimiter \A returns the whole stream as one token. An empty file
        // would make next() throw NoSuchElementException.
        try (InputStream in = app.getResources().openRawResource(R.raw.api_config);
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            text = scanner.next();
        }
        Matcher urls = Pattern.compile("[a-z]+://[^\"\\s]+").matcher(text);
        int count = 0;
        while (urls.find()) {
            count++;
            assertEquals(urls.group(), "127.0.0.1", Uri.parse(urls.group()).getHost());
        }
        assertTrue(count > 0);
        // Every @ followed by domain characters counts as an e-mail domain and must be localhost.
        // Unlike the URL check, zero matches also pass.
        Matcher mails = Pattern.compile("@([A-Za-z0-9.-]+)").matcher(text);
        while (mails.find()) {
            assertEquals(mails.group(), "localhost", mails.group(1));
        }
        assertEquals("127.0.0.1", ApiConfig.getInstance().getHost());
        assertTrue(ApiConfig.getInstance().getDomain().startsWith("127.0.0.1"));
    }
}
