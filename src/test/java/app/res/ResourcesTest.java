/*
 * A Robolectric test that lists the XML file names under src/main/res/layout and menu, turns each
 * into its R field by reflection and inflates it in a themed AppCompatActivity, gathering every
 * failure and asserting once at the end so one run reports all broken resources.
 */
package app.res;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.calbezo.core.api.Api;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /**
     * Inflates every layout and menu of the app (src/main/res/layout and menu) through the real
     * Resources, in an activity themed with the app's theme, as the screens inflate them.
     */
    @Test
    public void everyLayoutAndMenuInflates() throws Exception {
        // the app's RoboSpice service, which the app starts with its first activity, is bindable
        // as on the platform (layouts hosting the app's fragments need the app's injection)
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, Api.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, Api.class),
                Robolectric.buildService(Api.class, intent).create().get().onBind(intent));
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set before setup runs onCreate, so inflated views resolve the app theme's
        // attributes.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        LayoutInflater inflater = activity.getLayoutInflater();
        List<String> failed = new ArrayList<>();
        List<String> layouts = names("layout");
        for (String name : layouts) {
            try {
                // A parent with attachToRoot false lets the root element's layout parameters
                // resolve without adding the view anywhere.
                View view = inflater.inflate(id(R.layout.class, name), new FrameLayout(activity), false);
                assertTrue(view != null);
            } catch (Exception | AssertionError e) {
                // The innermost cause is reported as well, so an InflateException wrapping a
                // ClassNotFoundException, for example, shows both.
                Throwable root = e;
                while (root.getCause() != null) {
                    root = root.getCause();
                }
                failed.add("layout/" + name + ": " + e + " / " + root);
            }
        }
        List<String> menus = names("menu");
        for (String name : menus) {
            try {
                // A throwaway anchor is enough, as the popup is only inflated and never shown.
                PopupMenu popup = new PopupMenu(activity, new View(activity));
                popup.inflate(id(R.menu.class, name));
                Menu menu = popup.getMenu();
                assertTrue("menu/" + name + " has no items", menu.size() > 0);
            } catch (Exception | AssertionError e) {
                failed.add("menu/" + name + ": " + e);
            }
        }
        // names reads a path relative to the working directory, so an empty list, which would let
        // the loop pass with nothing checked, fails here.
        assertTrue("no layouts found", layouts.size() > 0);
        assertTrue(String.join("\n", failed), failed.isEmpty());
        controller.pause().stop().destroy();
    }

    /** The app's own resource files of one type. */
    private static List<String> names(String type) {
        List<String> names = new ArrayList<>();
        String[] files = new File("src/main/res/" + type).list();
        if (files != null) {
            for (String file : files) {
                // activity_main.xml, for example, becomes activity_main, the name of its R field.
                names.add(file.replace(".xml", ""));
            }
        }
        return names;
    }

    private static int id(Class<?> holder, String name) throws Exception {
        // A missing field throws NoSuchFieldException, which the callers record as a failure for
        // that file; getInt takes null because R fields are static.
        Field field = holder.getField(name);
        return field.getInt(null);
    }
}
