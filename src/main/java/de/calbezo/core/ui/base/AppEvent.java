package de.calbezo.core.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Events that travel between activities, screens and the app's services. An event is posted to
 * the activities (postToActiveActivities, postToCurrentActivity), which hand it on to their
 * screens. An event that no activity can take now waits as pending until an activity asks for it
 * (handlePending).
 */
public enum AppEvent {
    LOGIN,
    LOGOUT,
    UPDATE_USER,
    UPDATE_DEVICE,
    SHOW_SCREEN,
    SHOW_PAGE,
    REFRESH_PAGE,
    REFRESH_DETAILS,
    REFRESH_FAVORITES,
    CONTENT_REFRESHED,
    CONTENT_LOADED,
    IMAGE_LOADED,
    SELECT_DETAIL,
    LOAD_DETAILS,
    DETAIL_SELECTED,
    CHECK_DRAWER_ITEM,
    HOME_CLICKED,
    SEARCH_OPEN,
    SEARCH_SUBMIT,
    ORIENTATION_CHANGE_LAYOUT_DONE,
    PUSHED_POSTS_UPDATED,
    PUSH_DISABLED;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Intents of this event that wait for an activity, oldest first. */
    private final LinkedList<Intent> pending = new LinkedList<>();

    /**
     * Delivers the event to every activity that is alive. The origin, usually the activity that
     * posts, gets it even when it is not registered; an activity that is not in the foreground
     * takes it when it resumes. With no activity at all, the event waits as pending.
     */
    public void postToActiveActivities(final Activity origin, final Intent intent) {
        runOnMain(() -> {
            List<ToolbarActivity> activities = ActiveScreens.getActivities();
            if (origin instanceof ToolbarActivity && !activities.contains(origin)) {
                activities.add((ToolbarActivity) origin);
            }
            if (activities.isEmpty()) {
                setPending(intent);
                return;
            }
            for (ToolbarActivity activity : activities) {
                activity.postEvent(this, intent);
            }
        });
    }

    /**
     * Delivers the event, without an intent, to the activity in the foreground only. With none in
     * the foreground it waits as pending.
     */
    public void postToCurrentActivity() {
        runOnMain(() -> {
            ToolbarActivity current = ActiveScreens.getCurrentActivity();
            if (current != null) {
                current.postEvent(this, null);
            } else {
                setPending(null);
            }
        });
    }

    /** Keeps the intent until an activity takes the pending intents of this event. */
    public void setPending(Intent intent) {
        synchronized (pending) {
            pending.add(intent);
        }
    }

    /**
     * The pending intents of this event, oldest first. Each intent the iterator returns is taken
     * out; the ones not asked for stay pending.
     */
    public Iterator<Intent> handlePending() {
        return new Iterator<Intent>() {
            @Override
            public boolean hasNext() {
                synchronized (pending) {
                    return !pending.isEmpty();
                }
            }

            @Override
            public Intent next() {
                synchronized (pending) {
                    return pending.removeFirst();
                }
            }
        };
    }

    /** Takes out every pending intent of this event at once. */
    List<Intent> takePending() {
        synchronized (pending) {
            List<Intent> taken = new ArrayList<>(pending);
            pending.clear();
            return taken;
        }
    }

    public static void clearPendingEvents() {
        for (AppEvent event : values()) {
            synchronized (event.pending) {
                event.pending.clear();
            }
        }
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
