package de.calbezo.app.details;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.core.ui.fragment.DetailPager;

/** Steps of the details tests: the detail activities a list starts, their pager and pages. */
public final class DetailSteps {

    private DetailSteps() {
    }

    /**
     * Waits until an activity is started whose intent passes the test, and gives that intent. The
     * platform's list of started activities is shared by the app's activities; others are skipped.
     */
    public static Intent waitForStarted(String what, java.util.function.Predicate<Intent> test) throws Exception {
        Intent[] found = new Intent[1];
        AppRunner.waitFor(what, 10000, () -> {
            Intent next;
            while (found[0] == null && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (test.test(next)) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The next started activity of the class. */
    public static Intent waitForStarted(Class<? extends Activity> type) throws Exception {
        return waitForStarted(type.getSimpleName(), i -> i.getComponent() != null
                && type.getName().equals(i.getComponent().getClassName()));
    }

    /** Drops the activities started so far, e.g. the main screen's onboarding. */
    public static void forgetStarted() {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // taken off the list
        }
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

    /** Makes a browser known to the device, which takes the web addresses that other apps open. */
    public static void installBrowser() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browse");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        packages.addIntentFilterForActivity(browser, filter);
    }

    /** Taps the link of the text view whose address contains the given part, as a finger does. */
    public static void tapLink(TextView view, String addressPart) {
        Spanned text = (Spanned) view.getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            if (span.getURL().contains(addressPart)) {
                int offset = text.getSpanStart(span) + 1;
                Layout layout = view.getLayout();
                int line = layout.getLineForOffset(offset);
                float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft() + 1;
                float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
                MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0);
                view.getMovementMethod().onTouchEvent(view, (Spannable) view.getText(), up);
                return;
            }
        }
        throw new AssertionError("no link to " + addressPart + " in " + text);
    }
}
