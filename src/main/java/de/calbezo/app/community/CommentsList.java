/*
 * Base fragment for comment lists: it picks a row layout and holder per view type, binds each
 * Comment into text, date, user name, flags, avatar and attached images, and opens the author's
 * profile on long press or avatar tap. The view type depends only on whether App.MY_TOP_DEALS is
 * active, read once in onCreate; that type selects item_comment_with_source with an
 * ImageViewHolder, which also shows the device a comment was posted from. The primary text color
 * is read from the theme in onViewCreated, and getCommentColor returns it, so it is 0 until then.
 * Injection runs in onAttach, and the fragment hands its injector to children through
 * androidInjector. Subclasses supply the items and the loading.
 */
package de.calbezo.app.community;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.R;
import de.calbezo.core.api.ColorRes;
import app.res.StringRes;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.base.DialogScreen;
import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.SharePostReceiver;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.base.TextSanitizer;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.util.CircleTransformation;
import de.calbezo.core.ui.util.GestureListener;
import de.calbezo.core.ui.util.SelectableLinkMovementMethod;

import java.util.List;

import javax.inject.Inject;
import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.DrawableRes;

/**
 * Shows a list of comments
 */
public abstract class CommentsList extends PaginatedListMaster<Comment> implements HasAndroidInjector {

    /**
     * View type for rows that also show the source-device icon; type 0 is the plain comment row.
     */
    static final int TYPE_WITH_SOURCE = 1;

    @Inject DispatchingAndroidInjector<Object> androidInjector;

    private int textColor;
    private boolean showTopDeals;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per creation; getItemViewType returns the type for this cached flag at every
        // position.
        this.showTopDeals = App.is(App.MY_TOP_DEALS);
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    protected int getLayoutRes(final int type) {
        switch (type) {
            case TYPE_WITH_SOURCE:
                return LayoutRes.item_comment_with_source;
            case 0:
                return LayoutRes.item_comment;
        }
        // Any other type falls through to 0, which names no layout.
        return 0;
    }

    @Override
    protected int getItemViewType(final int position) {
        return this.showTopDeals ? TYPE_WITH_SOURCE : 0;
    }

    @Override
    protected void onViewCreated(final View view) {
        super.onViewCreated(view);
        // get color of text for changing individual elements later
        final TypedArray a = getContext().getTheme()
                .obtainStyledAttributes(R.style.AppTheme, new int[] { android.R.attr.textColorPrimary });
        // Falls back to dark gray when the theme gives no primary text color; the TypedArray is
        // recycled right after reading.
        this.textColor = a.getColor(0, Color.DKGRAY);
        a.recycle();
    }

    @Override
    protected void onItemLongClick(final View v, final int position) {
        Action.LONG_CLICK.track("comments");
        this.openProfile(position);
    }

    @Override
    public void onAttach(final Context context) {
        // Fields are injected before the superclass attach runs.
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    /**
     * Opens user profile
     */
    private void openProfile(final int position) {
        // Positions outside the displayed list, such as -1, are ignored, and nothing happens at
        // all when the app has no user profiles.
        if (position > -1 && position < getDisplayedItems().size() && App.hasUserProfiles()) {
            final long userId = getDisplayedItems().get(position).getUserId();
            // A positive id opens ProfileActivity with the id in the "item" extra, id 0 marks an
            // unregistered user and shows an error naming the site, and a negative id does
            // nothing.
            if (userId > 0) {
                // set user Id
                launch(createIntent(ProfileActivity.class)
                        .putExtra("item", userId));
            } else if (userId == 0) {
                displayErrorMessage(AppContext.getResources().getString(StringRes.app_error_user_not_registered,
                        ApiConfig.getInstance().getSiteName()));
            }
        }
    }

    /**
     * Returns the text color for the given comment
     */
    protected int getCommentColor(final Comment item) {
        // Every comment gets the themed color here; subclasses can override this to color single
        // comments.
        return this.textColor;
    }

    /**
     * Returns layout elements for holding items
     */
    @Override
    protected RecyclerScreenFragment<Comment>.ItemHolder createViewHolder(final View v, final int viewType) {
        switch (viewType) {
            case 0:
                return new ViewHolder(v);
            case TYPE_WITH_SOURCE:
                return new ImageViewHolder(v);
            default:
                return null;
        }
    }

    @Override
    protected long getItemId(final Comment item) {
        // Item ids are each comment's post id.
        return item.getPostId();
    }

    ////////////////////////////////////
    ///////// LIST VIEWS
    ////////////////////////////////////

    protected class ViewHolder extends RecyclerScreenFragment<Comment>.ItemHolder {
        final TextView commentView;
        private final TextView userView;
        private final TextView timeView;
        private final ImageView avatarView;
        private final LinearLayout imageContainer;
        private final View progressView;
        /**
         * The admin flag, helpful flag and avatar may be missing from a layout, so bind checks
         * each for null before use.
         */
        private final ImageView adminFlag;
        private final LinearLayout helpfulFlag;

        ViewHolder(final View view) {
            super(view);
            this.commentView = view.findViewById(IdRes.tvComment);
            this.userView = view.findViewById(IdRes.tvUser);
            this.timeView = view.findViewById(IdRes.tvTime);
            this.avatarView = view.findViewById(IdRes.ivUser);
            this.imageContainer = view.findViewById(IdRes.llImageContainer);
            this.progressView = view.findViewById(IdRes.progress);
            this.adminFlag = view.findViewById(IdRes.ivAdminFlag);
            this.helpfulFlag = view.findViewById(IdRes.llHelpfulFlag);
            // forward single taps on the comment text as item clicks
            this.commentView.setOnTouchListener(new GestureListener(CommentsList.this.getContext()) {
                @Override
                public boolean onSingleTapUp(final MotionEvent event) {
                    // A single tap on the text is passed on as a click on the whole row at its
                    // current position and consumed, because this touch listener owns touches on
                    // the comment text.
                    ViewHolder.this.getOuter().onItemClick(view, ViewHolder.this.getItemPosition());
                    return true;
                }
            });
            // set click listener on user button
            if (this.avatarView != null && App.hasUserProfiles()) {
                // The position is read when the tap happens, not when the listener is set, so it
                // matches whatever comment the recycled row shows now.
                view.findViewById(IdRes.bUser).setOnClickListener(v -> {
                    CommentsList.this.openProfile(getItemPosition());
                });
            }
        }

        /**
         * Displays the comment
         */
        @Override
        public void bind(final int index, final Comment item) {
            // comment text
            final int color = CommentsList.this.getCommentColor(item);
            // The content is trimmed and sanitized before HTML parsing, then the Spanned is passed
            // through NetworkUtils.trim over its full range 0 to length.
            final String text = TextSanitizer.sanitize(item.getContent().trim());
            // Each image in the HTML becomes an empty ColorDrawable, so no inline image is loaded
            // into the text.
            final Spanned spanned = NetworkUtils.fromHtml(text, source -> new ColorDrawable(), null);
            this.commentView.setText(NetworkUtils.trim(spanned, 0, spanned.length()));
            // Link and selection handling is tagged with the prefix "comment - <id> - " and
            // SharePostReceiver; the last flag is true in every app except MY_TOP_DEALS.
            SelectableLinkMovementMethod.attach(
                    this.commentView, "comment - " + item.getId() + " - ", SharePostReceiver.class,
                    CommentsList.this.getHostActivity(), App.isNot(App.MY_TOP_DEALS));
            // The same color is reused for the user name further down. After this, a comment older
            // than 24 hours, for example one posted 30 hours ago, gets an absolute date and time,
            // while newer ones show a relative span at second resolution.
            this.commentView.setTextColor(color);
            // date
            if (System.currentTimeMillis() - item.getDate().getTime() > DateUtils.DAY_IN_MILLIS) {
                // absolute date for older comments
                this.timeView.setText(DateFormatter.format(item.getDate(), DateFormatter.Format.DATE_TIME));
            } else {
                // use relative date
                this.timeView.setText(DateUtils.getRelativeTimeSpanString(
                        item.getDate().getTime(), System.currentTimeMillis(),
                        DateUtils.SECOND_IN_MILLIS));
            }
            // user
            String username = item.getUserName();
            // An empty name becomes the guest label. A non-empty name N becomes "N (<guest
            // label>)" when MY_TOP_DEALS has user id 0 or MONSTER_DEALZ has no user object.
            if (TextUtils.isEmpty(username)) {
                username = AppContext.getResources().getString(StringRes.guest);
            } else if ((App.is(App.MY_TOP_DEALS) && item.getUserId() == 0) ||
                    (App.is(App.MONSTER_DEALZ) && item.getUser() == null)) {
                username += " (" + AppContext.getResources().getString(StringRes.guest) + ")";
            }
            this.userView.setText(username);
            this.userView.setTextColor(color);
            // make guest names appear italic
            if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS)) {
                // Guests are italic and registered users bold, but apps differ in what marks a
                // guest: user id 0 here, a null user object below; other apps leave the typeface
                // unchanged.
                this.userView.setTypeface(null, item.getUserId() == 0 ? Typeface.ITALIC : Typeface.BOLD);
            } else if (App.is(App.CHINA_GADGETS, App.MONSTER_DEALZ)) {
                this.userView.setTypeface(null, item.getUser() == null ? Typeface.ITALIC : Typeface.BOLD);
            }
            // highlight flags on Deal Doctor and Monster Dealz
            if (App.is(App.DEAL_DOCTOR, App.MONSTER_DEALZ)) {
                // The accent color for admins overrides the color set above. Both flags are set to
                // GONE when they don't apply, so a recycled row does not keep another comment's
                // flag.
                if (item.getUser() != null && item.getUser().isAdmin()) {
                    this.userView.setTextColor(AppContext.getColor(ColorRes.accent));
                }
                if (this.adminFlag != null) {
                    this.adminFlag.setVisibility(item.getUser() != null && item.getUser().isAdmin() ? View.VISIBLE : View.GONE);
                }
                if (this.helpfulFlag != null) {
                    this.helpfulFlag.setVisibility(item.isHelpful() ? View.VISIBLE : View.GONE);
                }
            }
            // user avatar
            if (this.avatarView != null) {
                // The placeholder is the user avatar for ids above 0 and the guest avatar
                // otherwise. Images are cropped to a circle keyed by the user id except in
                // MY_TOP_DEALS, and every load carries the fragment's image tag.
                ImageLoader.loadWithOptions(
                        CommentsList.this.getContext(), item.getAvatarUrl(), this.avatarView, this.progressView,
                        item.getUserId() > 0 ? DrawableRes.default_thumb_avatar_user : DrawableRes.default_thumb_avatar_guest,
                        CommentsList.this.getImageTag(),
                        App.is(App.MY_TOP_DEALS) ? null : new CircleTransformation("user_" + item.getUserId()));
            }
            // user images
            this.imageContainer.removeAllViews();
            // The container is emptied first because holders are reused; a null list leaves it
            // empty, otherwise each image gets its own thumbnail view whose click opens the full
            // URL in the IMAGE dialog.
            final List<Comment.CommentImage> imageUrls = item.getImages();
            if (imageUrls != null) {
                for (final Comment.CommentImage image : imageUrls) {
                    final View view = CommentsList.this.getInflater().inflate(
                            LayoutRes.item_comment_image, this.imageContainer, false);
                    final ImageView imageView = view.findViewById(IdRes.ivImage);
                    view.setOnClickListener(v -> CommentsList.this.getDialogHost().show(DialogScreen.IMAGE.createDialog()
                            .withUrl(image.getUrl())));
                    new ImageLoader(CommentsList.this.getContext(), image.getThumbnailUrl(), imageView)
                            .tag(CommentsList.this.getImageTag())
                            .show();
                    this.imageContainer.addView(view);
                }
            }
        }

        /**
         * Lets the touch listener's anonymous class reach the enclosing fragment.
         */
        final CommentsList getOuter() {
            return CommentsList.this;
        }
    }

    protected class ImageViewHolder extends ViewHolder {

        private final ImageView imageView;

        ImageViewHolder(final View view) {
            super(view);
            this.imageView = view.findViewById(IdRes.ivSource);
            // Tapping the device icon shows its hint through ImageClickHelper instead of acting as
            // a row click.
            this.imageView.setOnClickListener(ImageClickHelper::showHint);
            ImageClickHelper.setupHint(this.imageView);
        }

        /**
         * Displays the comment with its source device
         */
        @Override
        public void bind(final int position, final Comment item) {
            super.bind(position, item);
            // Icon and description are resolved by name at runtime, so device value X looks up
            // comment_device_X as both a drawable and a string; an unknown value shows neither.
            this.imageView.setImageResource(
                    AppContext.getResources().getIdentifier(
                            "comment_device_" + item.getDevice(), "drawable",
                            AppContext.getPackageName()));
            int description = AppContext.getResources().getIdentifier(
                            "comment_device_" + item.getDevice(), "string",
                            AppContext.getPackageName());
            // When no such string exists getIdentifier returns 0, so the description is cleared
            // instead of calling getString with 0, which would throw.
            this.imageView.setContentDescription(description == 0 ? null : AppContext.getResources().getString(description));
        }
    }
}
