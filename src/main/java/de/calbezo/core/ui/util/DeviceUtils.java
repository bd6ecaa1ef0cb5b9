/*
 * Keeps one display listener per registered activity in a static map; register replaces any
 * earlier listener for the same context, and unregister removes it and detaches it from the
 * DisplayManager, so each register needs a matching unregister to release the activity. Also tells
 * whether any app takes web links.
 */
package de.calbezo.core.ui.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Device facts the screens need. A registered activity re-lays out its views when the display
 * turns by 180 degrees, which changes no configuration and so reaches no other callback.
 */
public final class DeviceUtils {

    private static final Map<Context, DisplayManager.DisplayListener> listeners = new HashMap<>();

    private DeviceUtils() {
    }

    public static void register(final Context context) {
        // Clearing first keeps repeated registration from stacking listeners; a non-activity
        // context ends up with none.
        unregister(context);
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (manager == null || !(context instanceof Activity)) {
            return;
        }
        final View root = ((Activity) context).getWindow().getDecorView();
        DisplayManager.DisplayListener listener = new DisplayManager.DisplayListener() {
            // The rotation seen at registration; onDisplayChanged fires for any display change,
            // and only a differing rotation, such as ROTATION_90 to ROTATION_270, leads to a
            // layout pass.
            private int rotation = rotationOf(context);

            @Override
            public void onDisplayChanged(int displayId) {
                int now = rotationOf(context);
                if (now != rotation) {
                    rotation = now;
                    root.requestLayout();
                }
            }

            @Override
            public void onDisplayAdded(int displayId) {
            }

            @Override
            public void onDisplayRemoved(int displayId) {
            }
        };
        listeners.put(context, listener);
        manager.registerDisplayListener(listener, new Handler(Looper.getMainLooper()));
    }

    public static void unregister(Context context) {
        DisplayManager.DisplayListener listener = listeners.remove(context);
        DisplayManager manager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        if (listener != null && manager != null) {
            manager.unregisterDisplayListener(listener);
        }
    }

    private static int rotationOf(Context context) {
        // Called only with the activity contexts that register accepts, so the cast holds; a
        // missing display counts as rotation 0.
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        return display != null ? display.getRotation() : 0;
    }

    /** True when no app on the device opens web links. */
    public static boolean isBrowserDisabled(Context context) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        return browse.resolveActivity(context.getPackageManager()) == null;
    }
}
