package de.calbezo.core.ui.base;

import java.util.ArrayList;
import java.util.List;

import de.calbezo.core.ui.fragment.ScreenFragment;

/**
 * Which activities are alive and which one is in the foreground, and which screens are showing
 * (the last one resumed is on top). The activities and screens register themselves through their
 * life cycle.
 */
public final class ActiveScreens {

    private static final List<ToolbarActivity> activities = new ArrayList<>();
    private static final List<ScreenFragment> screens = new ArrayList<>();
    private static ToolbarActivity current;
    private static boolean locked;

    private ActiveScreens() {
    }

    /** True while an activity of the app is in the foreground. */
    public static synchronized boolean isActive() {
        return current != null;
    }

    /** The screen resumed last that is still showing, or null. */
    public static synchronized ScreenFragment getTopScreen() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /**
     * Holds navigation that starts another activity until an activity comes to the foreground, so
     * a second tap in the meantime opens nothing.
     */
    public static synchronized void lock() {
        locked = true;
    }

    public static synchronized boolean isLocked() {
        return locked;
    }

    static synchronized void onCreated(ToolbarActivity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    static synchronized void onResumed(ToolbarActivity activity) {
        current = activity;
        locked = false;
    }

    static synchronized void onPaused(ToolbarActivity activity) {
        if (current == activity) {
            current = null;
        }
    }

    static synchronized void onDestroyed(ToolbarActivity activity) {
        activities.remove(activity);
        onPaused(activity);
    }

    static synchronized List<ToolbarActivity> getActivities() {
        return new ArrayList<>(activities);
    }

    static synchronized ToolbarActivity getCurrentActivity() {
        return current;
    }

    /** Called by a screen when it resumes. */
    public static synchronized void onScreenResumed(ScreenFragment screen) {
        screens.remove(screen);
        screens.add(screen);
    }

    /** Called by a screen when it pauses. */
    public static synchronized void onScreenPaused(ScreenFragment screen) {
        screens.remove(screen);
    }
}
