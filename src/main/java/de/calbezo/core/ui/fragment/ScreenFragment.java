package de.calbezo.core.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.base.ActiveScreens;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.util.IconTinter;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A full screen of the app. Its arguments carry what an intent carries: "text" (the list or feed
 * key, or a text such as a search query or a shared link), "item" (an id), "filter" and "mode".
 * Events reach it through deliverEvent and are handled in handleEvent once its view exists; it
 * sends events to its activity with sendEvent.
 */
public abstract class ScreenFragment extends Fragment {

    private static final int REQUEST_PICK_IMAGE = 0x5151;
    private static Handler mainHandler;

    private final CompositeDisposable disposables = new CompositeDisposable();
    private final List<Object[]> pendingEvents = new ArrayList<>();
    private boolean viewCreated;

    public ScreenFragment() {
        setArguments(new Bundle());
    }

    // ---------------------------------------------------------------------------------------
    // intents

    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    public static Handler getHandler() {
        return getMainHandler();
    }

    /** The screen an activity was started with: the ordinal under "screen", or null. */
    public static IScreen getStartScreen(Intent intent) {
        return getTargetScreen(intent);
    }

    /** The screen an intent names by its ordinal under "screen", or null. */
    public static IScreen getTargetScreen(Intent intent) {
        if (intent == null || !intent.hasExtra("screen")) {
            return null;
        }
        return Config.screenAt(intent.getIntExtra("screen", -1));
    }

    /** The origin point of an intent ("origin_x", "origin_y"), or null without one. */
    public static Point getTransitionCenter(Intent intent) {
        if (intent == null || !intent.hasExtra("origin_x")) {
            return null;
        }
        return new Point(intent.getIntExtra("origin_x", 0), intent.getIntExtra("origin_y", 0));
    }

    // ---------------------------------------------------------------------------------------
    // arguments

    private Bundle args() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    public ScreenFragment withText(String text) {
        args().putString("text", text);
        return this;
    }

    public ScreenFragment withFeed(String feedKey) {
        return withText(feedKey);
    }

    public ScreenFragment withListKey(String listKey) {
        return withText(listKey);
    }

    public ScreenFragment withItemId(long itemId) {
        args().putLong("item", itemId);
        return this;
    }

    public ScreenFragment withId(long id) {
        return withItemId(id);
    }

    public ScreenFragment withFilterKey(String filterKey) {
        args().putString("filter", filterKey);
        return this;
    }

    /** Copies the extras of an intent ("text", "item", page ordinals, origin) to the arguments. */
    public ScreenFragment withIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            args().putAll(intent.getExtras());
        }
        return this;
    }

    public void setMode(int mode) {
        args().putInt("mode", mode);
    }

    public int getMode() {
        return args().getInt("mode", 0);
    }

    public int getViewMode() {
        return getMode();
    }

    /** Sets the view mode and returns this screen as the fragment to place. */
    public Fragment getFragment(int viewMode) {
        setMode(viewMode);
        return this;
    }

    /** The list or feed key of this screen ("text"), or null. */
    public String getFeedKey() {
        return args().getString("text");
    }

    public String getChannel() {
        return getFeedKey();
    }

    public String getTextArgument() {
        return args().getString("text");
    }

    /** The link another app shared, which the screen was created with as its text. */
    public String getSharedImageUrl() {
        return getTextArgument();
    }

    /** The id this screen was created for ("item"), or 0. */
    public long getItemId() {
        return args().getLong("item", 0);
    }

    public long getInitialId() {
        return getItemId();
    }

    public String getFilterKey() {
        return args().getString("filter");
    }

    // ---------------------------------------------------------------------------------------
    // hooks

    /** The layout of this screen; 0 means no view. */
    protected int getLayoutResId() {
        return 0;
    }

    /** Runs once the layout is inflated. */
    protected void onViewCreated(View view) {
    }

    /** Lets a screen keep its message clear of the navigation bar. */
    protected void adjustMessageMargin(View view) {
    }

    /** Handles an event delivered to this screen. */
    protected void handleEvent(AppEvent event, Intent intent) {
        switch (event) {
            case REFRESH_PAGE:
                refreshContent();
                break;
            case HOME_CLICKED:
                scrollToTop();
                break;
            default:
                break;
        }
    }

    public IScreen getScreen() {
        return null;
    }

    /** The screen this fragment shows; a container answers with the screen it holds. */
    public IScreen getShownScreen() {
        return getScreen();
    }

    /** The toolbar title while this screen shows; null leaves the title as it is. */
    public String getTitle() {
        return null;
    }

    /** The toolbar subtitle while this screen shows; null shows none. */
    public String getSubtitle() {
        return null;
    }

    /** True when the screen draws its own header under a transparent toolbar. */
    public boolean isImmersive() {
        return false;
    }

    protected boolean hasMenu() {
        return true;
    }

    /** The options menu of this screen; 0 adds none. */
    protected int getMenuResId() {
        return 0;
    }

    /** Whether the screen may show a filter action. */
    public boolean isFilterable() {
        return true;
    }

    /** Whether the comments of the shown item may open beside this screen. */
    public boolean isCommentsAllowed() {
        return true;
    }

    /** Keeps unsent input; runs whenever the screen pauses. */
    public void saveDraft() {
    }

    /** True when the screen consumed the back press. */
    public boolean handleBackPress() {
        return false;
    }

    /** Receives the image the user picked after pickImage. */
    public void onImageSelected(Uri uri) {
    }

    /** Reloads what the screen shows. */
    public void refreshContent() {
    }

    public void scrollToTop() {
    }

    // ---------------------------------------------------------------------------------------
    // action button

    /** The main activity shows its action button while this is true for the current screen. */
    public boolean isActionButtonVisible() {
        return isActionEnabled();
    }

    protected boolean isActionEnabled() {
        return isDefaultActionEnabled();
    }

    /** The submit action is offered on the main screens, not on screens pushed over them. */
    protected boolean isDefaultActionEnabled() {
        ToolbarActivity activity = getBaseActivity();
        return Config.featureEnabled && (activity == null || !activity.isPushedScreen(this));
    }

    // ---------------------------------------------------------------------------------------
    // life cycle

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(hasMenu());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layout = getLayoutResId();
        return layout != 0 ? inflater.inflate(layout, container, false) : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewCreated(view);
        adjustMessageMargin(view);
        viewCreated = true;
        // events that arrived before the view existed
        List<Object[]> events = new ArrayList<>(pendingEvents);
        pendingEvents.clear();
        for (Object[] event : events) {
            handleEvent((AppEvent) event[0], (Intent) event[1]);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ActiveScreens.onScreenResumed(this);
        if (getParentFragment() == null && getActivity() instanceof ToolbarActivity) {
            ((ToolbarActivity) getActivity()).onScreenShown(this);
        }
    }

    @Override
    public void onPause() {
        saveDraft();
        ActiveScreens.onScreenPaused(this);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        viewCreated = false;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        disposables.clear();
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        int menuRes = getMenuResId();
        if (menuRes > 0) {
            inflater.inflate(menuRes, menu);
            IconTinter.tintMenu(menu, getIconTint());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            // a copy in the cache: the picker's grant ends, and the upload sends (and deletes) a file
            Uri image = de.calbezo.core.base.ImageProvider.importImage(data.getData(), getActivity());
            if (image != null) {
                onImageSelected(image);
            }
        }
    }

    // ---------------------------------------------------------------------------------------
    // events

    /** Hands the event to this screen, or keeps it until the view exists. */
    public void deliverEvent(AppEvent event, Intent intent) {
        if (viewCreated) {
            handleEvent(event, intent);
        } else {
            pendingEvents.add(new Object[]{event, intent});
        }
    }

    public void notifyEvent(AppEvent event) {
        deliverEvent(event, null);
    }

    /** Sends the event to the hosting activity, which hands it on to its screens. */
    public void sendEvent(AppEvent event, Intent intent) {
        ToolbarActivity activity = getBaseActivity();
        if (activity != null) {
            activity.postEvent(event, intent);
        } else {
            event.setPending(intent);
        }
    }

    public void postEvent(AppEvent event, Intent intent) {
        sendEvent(event, intent);
    }

    /** Hands the event to another screen, such as a page of this one. */
    public void forwardEvent(Fragment fragment, AppEvent event, Intent intent) {
        if (fragment instanceof ScreenFragment) {
            ((ScreenFragment) fragment).deliverEvent(event, intent);
        }
    }

    // ---------------------------------------------------------------------------------------
    // host

    public ToolbarActivity getBaseActivity() {
        return getActivity() instanceof ToolbarActivity ? (ToolbarActivity) getActivity() : null;
    }

    public ToolbarActivity getScreenActivity() {
        return getBaseActivity();
    }

    public ToolbarActivity getToolbarActivity() {
        return getBaseActivity();
    }

    public ToolbarActivity getNavContext() {
        return getBaseActivity();
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public Context getHostContext() {
        return getActivity();
    }

    public Context getActivityContext() {
        return getActivity();
    }

    public ToolbarActivity.Navigator getNavigator() {
        ToolbarActivity activity = getBaseActivity();
        return activity != null ? activity.getNavigator() : null;
    }

    public ToolbarActivity.Navigator getDialogHost() {
        return getNavigator();
    }

    public Toolbar getToolbar() {
        ToolbarActivity activity = getBaseActivity();
        return activity != null ? activity.getToolbar() : null;
    }

    public LayoutInflater getInflater() {
        return getLayoutInflater();
    }

    public CompositeDisposable getDisposables() {
        return disposables;
    }

    public Intent createIntent(Class<?> activityClass) {
        return new Intent(getActivity(), activityClass);
    }

    public void launch(Intent intent) {
        if (isAttached()) {
            startActivity(intent);
        }
    }

    /** Leaves this screen: a pushed screen is popped, a screen of its own activity ends it. */
    public void close() {
        ToolbarActivity activity = getBaseActivity();
        if (activity != null) {
            activity.closeScreen(this);
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /** The height of the system bar under the screen. */
    public int getBottomInset() {
        ToolbarActivity activity = getBaseActivity();
        if (activity != null) {
            return activity.getBottomInset();
        }
        return getActivity() != null ? AppContext.getBottomInset(getActivity()) : 0;
    }

    /** The colour resource of the toolbar's text and icons. */
    public int getToolbarColor() {
        ToolbarActivity activity = getBaseActivity();
        return activity != null ? activity.getToolbarColor() : app.res.R.color.primaryForeground;
    }

    public int getIconTint() {
        return getToolbarColor();
    }

    // ---------------------------------------------------------------------------------------
    // state

    public boolean isAttached() {
        return isAdded() && getActivity() != null;
    }

    public boolean isInForeground() {
        return isResumed();
    }

    /** Attached to an activity that is not finishing. */
    public boolean isActive() {
        return isAttached() && !isRemoving() && !getActivity().isFinishing();
    }

    public boolean isAlive() {
        return isActive() && getView() != null;
    }

    public boolean hasView() {
        return getView() != null;
    }

    public boolean isViewCreated() {
        return viewCreated;
    }

    // ---------------------------------------------------------------------------------------
    // messages

    public void showMessage(int messageRes) {
        showMessage(AppContext.getResources().getString(messageRes));
    }

    public void showMessage(String message) {
        Context context = getActivity() != null ? getActivity() : AppContext.getContext();
        if (context != null && message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public void showToast(int messageRes) {
        showMessage(messageRes);
    }

    public void showToast(String message) {
        showMessage(message);
    }

    public void showError(int messageRes) {
        showMessage(messageRes);
    }

    public void displayError(int messageRes) {
        showMessage(messageRes);
    }

    public void displayErrorMessage(String message) {
        showMessage(message);
    }

    public String formatString(int formatRes, Object... args) {
        return AppContext.getResources().getString(formatRes, args);
    }

    public String resolveString(int stringRes) {
        return AppContext.getResources().getString(stringRes);
    }

    /** The title in quotation marks, for messages that name it. */
    public String quoteTitle(String title) {
        return "\u201c" + (title != null ? title.trim() : "") + "\u201d";
    }

    // ---------------------------------------------------------------------------------------
    // input

    /** The trimmed text of a field, never null. */
    public String getText(EditText field) {
        return field == null || field.getText() == null ? "" : field.getText().toString().trim();
    }

    public String getInputText(EditText field) {
        return getText(field);
    }

    public void setError(TextView field, int errorRes) {
        field.setError(AppContext.getResources().getString(errorRes));
        field.requestFocus();
    }

    public void setInputError(EditText field, int errorRes) {
        setError(field, errorRes);
    }

    public void resetErrors(TextView[] fields) {
        for (TextView field : fields) {
            if (field != null) {
                field.setError(null);
            }
        }
    }

    public void clearErrors(TextView[] fields) {
        resetErrors(fields);
    }

    public void clearInputErrors(EditText field) {
        resetErrors(new TextView[]{field});
    }

    // ---------------------------------------------------------------------------------------
    // images

    /** Lets the user pick an image; the result arrives in onImageSelected. */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        if (getActivity() != null && intent.resolveActivity(getActivity().getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        }
    }

    public void selectImage() {
        pickImage();
    }
}
