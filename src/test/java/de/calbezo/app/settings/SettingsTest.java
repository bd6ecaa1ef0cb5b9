package de.calbezo.app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.GridLayoutManager;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.MainScreens;
import de.calbezo.app.posts.PostsList;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.base.Preferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/** The app's settings screen and the lists that read its settings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        AccountManager.setSession(null);
        Preferences.putBoolean(R.string.key_app_onboarding_done, true);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Opens the settings from the drawer, as the app starts them. */
    private static SettingsActivity openSettings(ActivityController<MainActivity> main) throws Exception {
        MainScreens.tapDrawer(main.get(), DrawerItem.SETTINGS);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static String key(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    private static int spanCount(MainActivity activity) {
        PostsList list = MainScreens.find(activity, PostsList.class);
        return ((GridLayoutManager) list.getListView().getLayoutManager()).getSpanCount();
    }

    @Test
    public void theGridSettingChangesTheLists() throws Exception {
        ActivityController<MainActivity> main = MainScreens.start();
        assertEquals(1, spanCount(main.get()));

        SettingsActivity settings = openSettings(main);
        tap(settings, key(R.string.key_basic_grid));
        assertTrue(Preferences.isGridLayout());
        settings.finish();

        // the lists of the app's next start
        main.destroy();
        MainActivity next = MainScreens.launch();
        assertEquals(2, spanCount(next));
    }

    @Test
    public void theSettingsOfferWhatThisAppReads() throws Exception {
        SettingsActivity settings = openSettings(MainScreens.start());
        assertNotNull(settings.findPreference(key(R.string.key_basic_grid)));
        assertNotNull(settings.findPreference(key(R.string.key_tracking)));
        assertTrue("comments oldest first by default in this app",
                ((TwoStatePreference) settings.findPreference(key(R.string.key_basic_comments_ascending))).isChecked());
        // expired deals are a setting of another app, shaking one of yet another
        assertNull(settings.findPreference(key(R.string.key_basic_show_expired)));
        assertNull(settings.findPreference(key(R.string.key_basic_shake)));
        assertNull(settings.findPreference(key(R.string.key_basic_shake_sensitivity)));
    }

    /** Taps the preference's row in the settings list, as a user does. */
    static void tap(android.preference.PreferenceActivity activity, String key) throws Exception {
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                AppRunner.waitFor("the tap", 2000, () -> true);
                return;
            }
        }
        throw new AssertionError("No preference " + key);
    }
}
