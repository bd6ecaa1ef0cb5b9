package de.calbezo.app.details;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.core.ui.fragment.DetailPager;

/** Steps of the details tests: the detail activities a list starts, their pager and pages. */
public final class DetailSteps {

    private DetailSteps() {
    }

    /** The next activity of the given class that the activity started, skipping others; null if none. */
    public static Intent nextStarted(Activity activity, Class<? extends Activity> type) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        while (started != null && (started.getComponent() == null
                || !type.getName().equals(started.getComponent().getClassName()))) {
            started = shadowOf(activity).getNextStartedActivity();
        }
        return started;
    }

    /** Starts the detail activity as the platform does for the intent. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The detail pager that fills the activity, or null before it exists. */
    public static DetailPager<?> pager(FragmentActivity activity) {
        Fragment f = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return f instanceof DetailPager ? (DetailPager<?>) f : null;
    }

    /** Waits until the pager shows the item with the id, and gives its page on screen. */
    public static <P extends Fragment> P waitForPage(FragmentActivity activity, long id, Class<P> pageType) throws Exception {
        AppRunner.waitFor("the page of " + id, 15000, () -> page(activity, id, pageType) != null);
        return page(activity, id, pageType);
    }

    /** The resumed page of the pager showing the item with the id, or null. */
    public static <P extends Fragment> P page(FragmentActivity activity, long id, Class<P> pageType) {
        DetailPager<?> pager = pager(activity);
        if (pager == null || pager.getCurrentPostId() != id || !pager.isAdded()) {
            return null;
        }
        for (Fragment f : pager.getChildFragmentManager().getFragments()) {
            if (pageType.isInstance(f) && f.isResumed() && f.getView() != null
                    && f.getArguments() != null && f.getArguments().getLong("item") == id) {
                return pageType.cast(f);
            }
        }
        return null;
    }

    /** Makes a browser known to the device, so that web addresses have an app that opens them. */
    public static void installBrowser() {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "org.example.browser.Browse";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, browser);
    }
}
