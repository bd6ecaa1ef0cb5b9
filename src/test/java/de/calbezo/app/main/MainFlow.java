package de.calbezo.app.main;

import android.app.Activity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.Screen;
import de.calbezo.app.posts.PostsList;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.ui.fragment.PagerMaster;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Steps of the main screen's tests: the started app, its screens, lists and menus. */
final class MainFlow {

    private MainFlow() {
    }

    /** Launches the app from its launcher intent and waits until the deals list shows the server's deals. */
    static ActivityController<Activity> launch() throws Exception {
        ActivityController<Activity> controller = AppRunner.launch();
        MainActivity activity = (MainActivity) controller.get();
        AppRunner.waitFor("the deals", 20000, () -> shows(page(activity, Screen.PAGE_CATEGORIZED_DEALS)));
        return controller;
    }

    /** Ends the activity, so that it no longer takes the app's events. */
    static void finish(ActivityController<Activity> controller) {
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** The pager of the selected drawer item's screen. */
    static PagerMaster pager(MainActivity activity) {
        return (PagerMaster) activity.getMainScreen();
    }

    /** The list of a page of the main screen, or null while it does not exist. */
    static PostsList page(MainActivity activity, Screen screen) {
        if (!(activity.getMainScreen() instanceof PagerMaster)) {
            return null;
        }
        Fragment page = pager(activity).getPage(screen);
        return page instanceof PostsList ? (PostsList) page : null;
    }

    /** The list has loaded and shows rows. */
    static boolean shows(PostsList list) {
        return list != null && list.isContentLoaded() && !list.getItems().isEmpty()
                && list.getRecyclerView() != null && list.getRecyclerView().getChildCount() > 0;
    }

    static void waitForList(MainActivity activity, Screen screen) throws Exception {
        AppRunner.waitFor(screen + " to load", 20000, () -> shows(page(activity, screen)));
    }

    /** The titles of the posts a list holds, in list order. */
    static List<String> titles(PostsList list) {
        List<String> titles = new ArrayList<>();
        for (Post post : list.getItems()) {
            titles.add(post.getTitle());
        }
        return titles;
    }

    static List<Long> ids(PostsList list) {
        List<Long> ids = new ArrayList<>();
        for (Post post : list.getItems()) {
            ids.add(post.getId());
        }
        return ids;
    }

    /** The titles the rows on screen show. */
    static List<String> shownTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.tvTitle);
            if (title != null && title.getVisibility() == View.VISIBLE) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** Taps an item of the toolbar's menu, as the user does. */
    static void tapMenuItem(MainActivity activity, int id) throws Exception {
        AppRunner.waitFor("the menu item", 5000, () -> activity.getToolbar().getMenu().findItem(id) != null);
        activity.getToolbar().getMenu().performIdentifierAction(id, 0);
        AppRunner.waitFor("the menu's answer", 2000, () -> true);
    }

    static MenuItem menuItem(MainActivity activity, int id) {
        return activity.getToolbar().getMenu().findItem(id);
    }

    /** Taps an item of the navigation drawer. */
    static void tapDrawerItem(MainActivity activity, int menuItemId) throws Exception {
        NavigationView navigation = activity.findViewById(R.id.navigationView);
        navigation.getMenu().performIdentifierAction(menuItemId, 0);
        AppRunner.waitFor("the drawer's answer", 2000, () -> true);
    }

    /** A user deal sent in to the server by a guest, as another device would. */
    static long submitUserDeal(int port, String title) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("title", title);
        body.addProperty("type", "userdeal");
        JsonObject fields = new JsonObject();
        fields.addProperty("guest_email", "gast@example.org");
        body.add("fields", fields);
        Request request = new Request.Builder().url("http://127.0.0.1:" + port + "/posts")
                .post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new AssertionError("the server refused the post: " + response.code());
            }
            return new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject().get("id").getAsLong();
        }
    }
}
