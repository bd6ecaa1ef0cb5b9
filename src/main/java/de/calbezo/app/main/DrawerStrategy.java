/*
 * Drives the navigation drawer: it binds the header click, reacts to item selection and account
 * events, and draws the header with the user's name, email and avatar. updateHeader looks up the
 * header views again on each call and keeps them in fields. onHeaderColorChanged later uses those
 * fields when the avatar transformation reports a background color. Some items act here (share,
 * rate, contact, linked app), while others open activities or containers or show the login and
 * account dialogs. Several branches differ by App flavor constant.
 */
package de.calbezo.app.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.settings.PushSettingsActivity;
import de.calbezo.app.settings.SettingsActivity;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.Config;
import de.calbezo.core.ui.base.ContainerActivity;
import de.calbezo.core.ui.base.DrawerActivity;
import de.calbezo.core.ui.base.IDrawerItem;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.util.AmbientCircleTransformation;
import de.calbezo.core.ui.util.CircleTransformation;

import app.res.StringRes;
import app.res.R.drawable;
import app.res.R.id;
import de.calbezo.core.api.ColorRes;
import app.res.R.color;

class DrawerStrategy implements Config.DrawerStrategy, AmbientCircleTransformation.ExtractionListener {

    /**
     * Header views cached by updateHeader (rootView also by attachHeader); they are null until
     * then, and loadAvatar and onHeaderColorChanged rely on them.
     */
    private ImageView avatarView;
    private TextView emailView;
    private TextView nameView;
    private View rootView;

    private void openLinkedApp(DrawerActivity activity) {
        Action.OPEN_LINKED_APP.track();
        // The package manager returns null when the linked package is not installed or has no
        // launch entry.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getString(StringRes.linked_app_package));
        if (intent != null) {
            // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target activity forward
            // instead of stacking a new copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivity(intent);
        } else if (App.is(App.CHINA_GADGETS)) {
            openPlayStore(activity, activity.getString(StringRes.linked_app_package));
        } else {
            NetworkUtils.openInBrowser(activity, activity.getString(StringRes.linked_app_url));
        }
    }

    private void shareApp(DrawerActivity activity) {
        Action.APP_SHARE.track();
        // The store address is built from this app's own package name.
        String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        if (App.is(App.DEAL_DOCTOR)) {
            // Only DEAL_DOCTOR adds this suffix, and it is appended as is because it is already
            // URL-encoded.
            url += "&referrer=utm_source%3Dddandroid%26utm_medium%3Dmenu%26utm_campaign%3Dappinstalls";
        }

        NetworkUtils.showShareDialog(activity,
                StringRes.share_app_title,
                activity.getString(StringRes.share_app_subject, activity.getString(StringRes.app_name)),
                activity.getString(StringRes.share_app_text, ApiConfig.getInstance().getShareMessage()) + "\n\n",
                url,
                StringRes.success_copy_link_share_app);
    }

    @Override
    public void bindHeaderClick(DrawerActivity activity) {
        // The same login and profile checks are repeated for the ACCOUNT item in onItemSelected,
        // so both entry points behave alike.
        activity.getHeaderView().findViewById(id.llDrawerHeader).setOnClickListener(v -> {
            if (AccountManager.isLoggedIn()) {
                if (App.hasUserProfiles()) {
                    // show profile
                    activity.selectDrawerItem(DrawerItem.ACCOUNT, activity.getHeaderPosition());
                }
                else {
                    // show account dialog
                    activity.showDialog(DialogScreen.ACCOUNT);
                }
            } else {
                // show login dialog
                activity.showDialog(DialogScreen.LOGIN);
            }
        });
    }

    @Override
    public void attachHeader(DrawerActivity activity, int shortcutWidth, int shortcutHeight) {
        // Only keeps the header root; the shortcut size arguments are not used here.
        rootView = activity.getHeaderView();
    }

    @Override
    public void refreshHeader(DrawerActivity activity) {
        updateHeader(true, activity);
    }

    @Override
    public void onAppEvent(DrawerActivity activity, AppEvent event, Intent intent) {
        // LOGIN and LOGOUT reload the avatar, while UPDATE_USER refreshes only the text and colors
        // without loading the picture.
        switch (event) {
            case LOGIN:
                updateHeader(true, activity);
                break;
            case LOGOUT:
                // If the account screen was showing, DEALS replaces it, using a point at the
                // toolbar width minus half the toolbar height; for example, width 1080 and height
                // 168 give 996.
                if (activity.getSelectedDrawerItem() == DrawerItem.ACCOUNT) {
                    activity.selectDrawerItem(DrawerItem.DEALS, activity.toPoint(activity.getToolbar().getWidth() - ToolbarActivity.getToolbarHeight() / 2));
                }
                updateHeader(true, activity);
                break;
            case UPDATE_USER:
                updateHeader(false, activity);
                break;
        }
    }

    @Override
    public boolean onItemSelected(DrawerActivity activity, IDrawerItem item, Point clickPoint) {
        // The cast means only DrawerItem values may arrive here. The method returns false for the
        // default case and for ACCOUNT when logged in with profiles, and true for every other
        // case.
        switch ((DrawerItem) item) {
            case ACCOUNT:
                if (AccountManager.isLoggedIn()) {
                    if (App.hasUserProfiles()) {
                        return false;
                    }
                    else {
                        activity.showDialog(DialogScreen.ACCOUNT);
                    }
                } else {
                    // When the login dialog closes after a successful login and profiles are
                    // enabled, the profile item is selected, so logging in from this item lands on
                    // the profile.
                    activity.showDialog(DialogScreen.LOGIN.createDialog()
                            .setOnDismissListener(dialog -> {
                                if (App.hasUserProfiles() && AccountManager.isLoggedIn()) {
                                    activity.selectDrawerItem(DrawerItem.ACCOUNT, activity.getHeaderPosition());
                                }
                            }));
                }
                break;
            case CONTACT:
                DealApp.sendContactEmail(ApiConfig.getInstance().getContactEmail(), activity);
                break;
            case LINKED_APP:
                openLinkedApp(activity);
                break;
            case SHARE:
                shareApp(activity);
                break;
            case RATE:
                // Sets the same rated flag that RatingDialog checks, before the rating page opens.
                Preferences.put(StringRes.key_app_is_rated, true);
                NetworkUtils.openAppRating(activity, true);
                break;
            case PUSH_SETTINGS:
                // DEAL_DOCTOR posts the feed filter page to the active activities instead of
                // opening the push settings activity.
                if (App.is(App.DEAL_DOCTOR)) {
                    AppEvent.SHOW_SCREEN.postToActiveActivities(null, Screen.PAGE_FEED_FILTER.toIntent());
                } else {
                    activity.startActivity(activity.createIntent(PushSettingsActivity.class));
                }
                return true;
            case SETTINGS:
                activity.startActivity(activity.createIntent(SettingsActivity.class));
                return true;
            case FACEBOOK:
                // If an external app opens the link, the case ends. Otherwise control falls
                // through and FACEBOOK opens in a container like ABOUT.
                if (NetworkUtils.openInExternalApp(activity, ApiConfig.getInstance().getFacebookUrl())) {
                    break;
                }
            case ABOUT:
            case IMPRINT:
            case PRIVACY_POLICY:
                activity.startContainer(item, ContainerActivity.class);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * Called through the AmbientCircleTransformation that loadAvatar registers with this object,
     * so updateHeader has already set the views used here. The CircleTransformation flavors never
     * reach it.
     */
    @Override
    public void onHeaderColorChanged(int bgColor) {
        // Colors change only when an avatar URL exists. Without one, the default colors set in
        // updateHeader stay.
        if (AccountManager.getAvatarUrl() != null) {
            nameView.setTextColor(Color.BLACK);
            emailView.setTextColor(Color.BLACK);
            rootView.setBackgroundColor(bgColor);
        }
    }

    private void updateHeader(boolean loadPicture, DrawerActivity activity) {
        // Refreshes the cached views from the current header view, and the other methods then use
        // these fields.
        rootView = activity.getHeaderView();
        avatarView = rootView.findViewById(id.ivUser);
        nameView = rootView.findViewById(id.tvName);
        emailView = rootView.findViewById(id.tvEmail);
        if (AccountManager.isLoggedIn()) {
            nameView.setText(AccountManager.getUsername());
        } else {
            nameView.setText(StringRes.menu_action_login);
            rootView.setBackgroundColor(AppContext.getColor(color.drawerHeader));
            int textColor = AppContext.getColor(App.is(App.MY_TOP_DEALS) ? android.R.color.white : color.primaryForeground);
            nameView.setTextColor(textColor);
            emailView.setTextColor(textColor);
        }

        String email = AccountManager.getEmail();
        emailView.setText(email);
        // A null email hides the field.
        emailView.setVisibility(email == null ? View.GONE : View.VISIBLE);
        // Picture loading needs the avatar view, so a header without ivUser skips it, and
        // loadAvatar dereferences avatarView.
        if (avatarView != null && loadPicture) {
            loadAvatar(AccountManager.getAvatarUrl())
                    .into(new ImageLoader.EmptyCallback() {

                        @Override
                        public void onError(Exception e) {
                            // If a login and an avatar URL exist, the account is refreshed and the
                            // default picture appears only when that refresh also reports an
                            // error. Otherwise the default picture appears at once.
                            if (AccountManager.isLoggedIn() && AccountManager.getAvatarUrl() != null) {
                                AccountManager.refreshAccount(activity.getApplicationContext(), false, new ImageLoader.EmptyCallback() {

                                    @Override
                                    public void onError(Exception e) {
                                        loadDefaultAvatar();
                                    }
                                });
                            } else {
                                loadDefaultAvatar();
                            }
                        }

                        // Loads the flavor's placeholder by passing a null URL to loadAvatar.
                        final void loadDefaultAvatar() {
                            loadAvatar(null).show();
                        }
                    });
        }
        // An incomplete profile triggers an account refresh only when there is no avatar view or
        // no avatar URL.
        if (AccountManager.isProfileIncomplete() && (avatarView == null || AccountManager.getAvatarUrl() == null)) {
            AccountManager.refreshAccount(activity, true, null);
        }
    }

    private ImageLoader loadAvatar(String avatarUrl) {
        ImageLoader imageLoader;
        // A non-null URL loads the remote picture after calling ImageLoader.invalidate for it.
        // Otherwise a flavor-specific drawable is used, and CHINA_GADGETS picks guest or user art
        // depending on whether a username exists.
        if (avatarUrl != null) {
            ImageLoader.invalidate(avatarView.getContext(), avatarUrl);
            imageLoader = new ImageLoader(avatarView.getContext(), avatarUrl, avatarView);
        } else if (App.is(App.CHINA_GADGETS)) {
            imageLoader = new ImageLoader(avatarView.getContext(), AccountManager.getUsername() == null ? drawable.default_thumb_avatar_guest : drawable.default_thumb_avatar_user, avatarView);
        } else if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
            imageLoader = new ImageLoader(avatarView.getContext(), drawable.default_thumb_avatar_user, avatarView);
        } else {
            imageLoader = new ImageLoader(avatarView.getContext(), drawable.default_thumb, avatarView);
        }
        // MONSTER_DEALZ and MEIN_BABY_123 get a plain circle. All other flavors get
        // AmbientCircleTransformation, which is given the drawerHeader color and reports a header
        // color back through onHeaderColorChanged.
        if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
            return imageLoader.setTransformation(new CircleTransformation("avatar_circle"));
        }
        return imageLoader.setTransformation(new AmbientCircleTransformation("avatar_circle", this, AppContext.getColor(color.drawerHeader)));
    }

    private void openPlayStore(DrawerActivity activity, String linkedAppPackage) {
        Action.OPEN_LINKED_APP.track();
        try {
            // The market scheme needs an app that handles it. Without one,
            // ActivityNotFoundException is logged and the same page opens over https.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + linkedAppPackage)));
        } catch (ActivityNotFoundException anfe) {
            AppLog.debugThrowable(anfe);
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + linkedAppPackage)));
        }
    }
}
