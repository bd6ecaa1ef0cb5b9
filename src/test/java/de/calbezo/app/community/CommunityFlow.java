package de.calbezo.app.community;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.AppRunner;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.main.MainActivity;

import org.robolectric.Robolectric;

import stubserver.StubServer;

import org.robolectric.RuntimeEnvironment;

/** Steps of the community tests: the started app, its drawer and the lists it shows. */
final class CommunityFlow {

    private CommunityFlow() {
    }

    /** The started app once its first list shows the server's items. */
    static MainActivity launch() throws Exception {
        return de.calbezo.app.main.MainScreens.launch();
    }

    /** Starts the app from another app's intent (a share), as the platform does. */
    @SuppressWarnings("unchecked")
    static org.robolectric.android.controller.ActivityController<MainActivity> launch(Intent intent) throws Exception {
        return (org.robolectric.android.controller.ActivityController<MainActivity>) (org.robolectric.android.controller.ActivityController<?>) AppRunner.launch(intent);
    }

    /** Taps a drawer item, as the user does in the open drawer. */
    static void openDrawerItem(MainActivity activity, DrawerItem item) throws Exception {
        NavigationView navigation = activity.findViewById(R.id.navigationView);
        navigation.getMenu().performIdentifierAction(item.getMenuItemId(), 0);
        AppRunner.waitFor("the screen", 5000, () -> true);
    }

    /** The first shown RecyclerView under the view. */
    static RecyclerView list(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = list(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays out the view tree again, as a frame would, so new rows are bound. */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
    }

    static boolean shows(View view, String text) {
        return AppRunner.texts(view).contains(text);
    }

    static boolean showsPart(View view, String part) {
        for (String text : AppRunner.texts(view)) {
            if (text.contains(part)) {
                return true;
            }
        }
        return false;
    }

    static String string(int res, Object... args) {
        return RuntimeEnvironment.getApplication().getString(res, args);
    }

    /** The row of a shown list that holds the text, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsPart(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Taps the post in the deals list and opens its comments from the detail screen's comments
     * button, as a user does; returns the detail activity with the comments panel open.
     */
    @SuppressWarnings("unchecked")
    static PostDetailActivity openComments(MainActivity main, String postTitle) throws Exception {
        RecyclerView deals = list(main.getWindow().getDecorView());
        AppRunner.waitFor("the post in the list", 5000, () -> row(deals, postTitle) != null);
        row(deals, postTitle).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        PostDetailActivity details = (PostDetailActivity) Robolectric.buildActivity(
                (Class<? extends PostDetailActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        View root = details.getWindow().getDecorView();
        AppRunner.waitFor("the comments button", 10000, () -> commentsButton(root) != null);
        commentsButton(root).performClick();
        AppRunner.waitFor("the comments", 10000, () -> comments(details) != null && comments(details).getView() != null);
        return details;
    }

    static Button commentsButton(View view) {
        String label = string(StringRes.comments) + " (";
        if (view instanceof Button && view.isShown() && ((Button) view).getText().toString().startsWith(label)) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = commentsButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static PostCommentsList comments(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PostCommentsList) {
                return (PostCommentsList) fragment;
            }
        }
        return null;
    }

    /** Writes a guest comment straight to the server, as another user of the site would. */
    static long serverComment(StubServer server, long postId, Long parentId, String text) throws Exception {
        String path = "/posts/" + postId + "/comments" + (parentId != null ? "/" + parentId + "/comments" : "");
        String body = "{\"username\":\"Gast\",\"email\":\"gast@example.org\",\"message\":\"" + text + "\"}";
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.url(path))
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), body)).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            if (response.code() != 201) {
                throw new AssertionError(path + " answered " + response.code() + ": " + response.body().string());
            }
            return new com.google.gson.JsonParser().parse(response.body().string()).getAsJsonObject().get("id").getAsLong();
        }
    }

    /** Taps the view that picks an image and answers the picker as a gallery app would. */
    static void pickImage(android.app.Activity activity, View button, android.net.Uri image) throws Exception {
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE), gallery);
        button.performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("no image picker was asked");
        }
        shadowOf(activity).receiveResult(request.intent, android.app.Activity.RESULT_OK, new Intent().setData(image));
        AppRunner.waitFor("the picked image", 5000, () -> true);
    }

    /** As AppRunner.waitFor, and lets the app's clock run on, so delayed steps (animations) run. */
    static void waitWhileTimePasses(String what, long millis, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        AppRunner.waitFor(what, millis, () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return condition.call();
        });
    }

    /** The first EditText under the view, or null. */
    static android.widget.EditText editText(View view) {
        if (view instanceof android.widget.EditText) {
            return (android.widget.EditText) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.EditText found = editText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A photo in the gallery, as a picker hands it over: a content URI that the gallery serves. */
    static android.net.Uri galleryPhoto(android.content.Context context, String name) {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        android.net.Uri uri = android.net.Uri.parse("content://com.example.gallery/images/" + name);
        shadowOf(context.getContentResolver()).registerInputStream(uri, new java.io.ByteArrayInputStream(png.toByteArray()));
        return uri;
    }
}
