package de.calbezo.app.main;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.BottomTab;
import de.calbezo.core.api.dao.AccountManager;

/** Steps on the started app's main screen shared by the tests of chat, push, feed, links and settings. */
public final class MainScreens {

    private MainScreens() {
    }

    /** Launches the app from its launcher intent and waits for the first list to show items. */
    public static MainActivity launch() throws Exception {
        return start().get();
    }

    /** As {@link #launch()}, giving the activity's controller, through which the platform hands it intents. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> start() throws Exception {
        ActivityController<MainActivity> controller = (ActivityController<MainActivity>) (ActivityController<?>) AppRunner.launch();
        MainActivity activity = controller.get();
        AppRunner.waitFor("the first list", 20000, () -> shownList(activity.getWindow().getDecorView()) != null);
        return controller;
    }

    /** Taps the bottom bar's tab, as a user does. */
    public static void openTab(MainActivity activity, BottomTab tab) throws Exception {
        AHBottomNavigation bar = activity.findViewById(R.id.bottomNavigation);
        List<BottomTab> shown = new ArrayList<>();
        for (BottomTab t : BottomTab.values()) {
            if (t.isDisplayed()) {
                shown.add(t);
            }
        }
        bar.getViewAtPosition(shown.indexOf(tab)).performClick();
        AppRunner.waitFor("the tab", 5000, () -> true);
    }

    /** Taps the drawer's entry, as a user does. */
    public static void tapDrawer(MainActivity activity, de.calbezo.app.base.DrawerItem item) throws Exception {
        com.google.android.material.navigation.NavigationView drawer = find(activity.getWindow().getDecorView(),
                com.google.android.material.navigation.NavigationView.class);
        drawer.getMenu().performIdentifierAction(item.getMenuItemId(), 0);
        AppRunner.waitFor("the drawer's answer", 5000, () -> true);
    }

    /** The first view of the type under the view, or null. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The resumed fragment of the type anywhere in the activity's fragment tree, or null. */
    public static <T extends Fragment> T find(FragmentActivity activity, Class<T> type) {
        return find(activity.getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.isResumed()) {
                return type.cast(f);
            }
            if (f.isAdded()) {
                T child = find(f.getChildFragmentManager(), type);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    public static <T extends Fragment> T waitFor(FragmentActivity activity, Class<T> type) throws Exception {
        AppRunner.waitFor(type.getSimpleName(), 10000, () -> find(activity, type) != null);
        return find(activity, type);
    }

    /** The first shown RecyclerView with items under the view, or null. */
    public static RecyclerView shownList(View view) {
        if (view instanceof RecyclerView && view.isShown() && ((RecyclerView) view).getChildCount() > 0) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = shownList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Pulls the list down from its top and lets go, as a user's finger does. The layout hands the
     * pull to its listener when its spinner's animation ends, which runs only while the screen
     * draws frames; Robolectric draws none, so the listener hears it here.
     */
    public static void pullDown(RecyclerView list) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        float x = swipe.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 40; y <= 1000; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 1100, MotionEvent.ACTION_UP, x, 1000, 0));
        if (!swipe.isRefreshing()) {
            throw new AssertionError("the pull was too short");
        }
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** Logs in through the drawer header's login dialog, as a user does. */
    public static void logIn(MainActivity activity, String user, String password) throws Exception {
        activity.getHeaderView().findViewById(R.id.llDrawerHeader).performClick();
        de.calbezo.app.account.LoginDialog login = waitFor(activity, de.calbezo.app.account.LoginDialog.class);
        ((android.widget.EditText) login.getDialog().findViewById(R.id.etPrimary)).setText(user);
        ((android.widget.EditText) login.getDialog().findViewById(R.id.etSecondary)).setText(password);
        ((androidx.appcompat.app.AlertDialog) login.getDialog()).getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor("the login", 10000, AccountManager::isLoggedIn);
    }
}
