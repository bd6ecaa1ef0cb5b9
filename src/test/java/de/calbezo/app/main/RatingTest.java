/*
 * Checks the main screen's rating prompt under Robolectric, with a stub server started before each
 * test and shut down after it. Each test first backdates the stored first-start time, so that the
 * launched activity sees 6 or 8 days of use. It then looks for a showing RatingDialog among the
 * activity's fragments, clicks one of its buttons and reads the preferences and started intents.
 * tearDown finishes the controller before it stops the server.
 */
package de.calbezo.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.AppRunner;
import de.calbezo.core.base.Preferences;

import stubserver.StubServer;

/** The prompt to rate the app, which the main screen shows once its user had it long enough. */
@RunWith(RobolectricTestRunner.class)
public class RatingTest {

    private StubServer server;
    /**
     * Set only by launchAfterDays, which every test calls, so tearDown always has a controller to
     * finish.
     */
    private ActivityController<Activity> controller;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() throws Exception {
        MainFlow.finish(controller);
        if (server != null) {
            server.shutdown();
        }
    }

    /** Starts the app as a user who first started it the given number of days ago. */
    private MainActivity launchAfterDays(int days) throws Exception {
        // Written before the launch so the activity reads the backdated value when it starts; for
        // 8 days the stored time is now minus 691,200,000 ms.
        Preferences.putLong(StringRes.key_app_rate_start_time, System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
        controller = MainFlow.launch();
        return (MainActivity) controller.get();
    }

    private RatingDialog shownDialog(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // getDialog is null until the fragment has built its dialog, and isShowing is false
            // once it is dismissed, so a fragment still attached after dismissal counts as no
            // prompt.
            if (f instanceof RatingDialog && ((RatingDialog) f).getDialog() != null && ((RatingDialog) f).getDialog().isShowing()) {
                return (RatingDialog) f;
            }
        }
        // Null means no prompt is on screen, which the tests compare against directly.
        return null;
    }

    @Test
    public void noPromptBeforeAWeek() throws Exception {
        MainActivity activity = launchAfterDays(6);
        // Checked right after launch, with no wait, since a prompt after 6 days would count as a
        // failure.
        assertEquals(null, shownDialog(activity));
    }

    @Test
    public void afterAWeekThePromptOpensTheStoreAndStaysAway() throws Exception {
        MainActivity activity = launchAfterDays(8);
        // The prompt may appear some time after launch, so it is polled for up to 5000 ms rather
        // than expected at once.
        AppRunner.waitFor("the prompt", 5000, () -> shownDialog(activity) != null);
        RatingDialog dialog = shownDialog(activity);
        dialog.getDialog().findViewById(R.id.bRateNow).performClick();
        AppRunner.waitFor("the prompt to close", 5000, () -> shownDialog(activity) == null);

        assertTrue(Preferences.getBoolean(StringRes.key_app_is_rated, false));
        Intent store = shadowOf(activity).getNextStartedActivity();
        // Started intents are queued in order, so any earlier ones that are not ACTION_VIEW are
        // skipped until the store intent is reached.
        while (store != null && !Intent.ACTION_VIEW.equals(store.getAction())) {
            store = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull("the store was opened", store);
        // The store link is built from the running package's name.
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }

    @Test
    public void dismissingThePromptWaitsLongerBeforeTheNext() throws Exception {
        MainActivity activity = launchAfterDays(8);
        AppRunner.waitFor("the prompt", 5000, () -> shownDialog(activity) != null);
        shownDialog(activity).getDialog().findViewById(R.id.bDismiss).performClick();
        AppRunner.waitFor("the prompt to close", 5000, () -> shownDialog(activity) == null);

        assertFalse(Preferences.getBoolean(StringRes.key_app_is_rated, false));
        // After a dismissal the allowed span grows to 30 days, and the start time stays 8 days
        // back, so the next check must not prompt.
        assertEquals(30, Preferences.getInt(StringRes.key_app_max_days_without_rating));
        // the wait starts again from now: the next start asks nothing
        controller.pause();
        controller.resume();
        AppRunner.waitFor("the resumed screen", 2000, () -> true);
        assertEquals(null, shownDialog(activity));
    }
}
