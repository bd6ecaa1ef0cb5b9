package de.calbezo.app;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start command of the README: starts the replacement server, launches the app from its
 * launcher intent, lets the first screen load from the server, prints the texts on screen and
 * writes target/screenshot.png. Not a test (surefire's default names leave it out); run it with
 * -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = AppRunner.startServer();
        try {
            Activity activity = AppRunner.launch().get();
            View root = activity.getWindow().getDecorView();
            AppRunner.waitFor("the first list", 20000, () -> firstListHasItems(root));
            for (String text : AppRunner.texts(root)) {
                System.out.println(text);
            }
            File file = new File("target/screenshot.png");
            AppRunner.screenshot(activity, file);
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.shutdown();
        }
    }

    private static boolean firstListHasItems(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return ((RecyclerView) view).getChildCount() > 0;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (firstListHasItems(group.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
