package de.calbezo.app.community;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import app.res.R;
import app.res.StringRes;

import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarActivity;

/**
 * The comments of the post a detail screen shows, in a panel that slides in over the activity. A
 * button at the bottom edge ("Comments (n)") opens it; back closes it. Shops and bonus deals have
 * no comments, so the button hides for them. Started with "open_comments", the panel opens as soon
 * as a post is set.
 */
public class SlidingDetailViewsContainer {

    private final ToolbarActivity activity;
    private final FrameLayout panel;
    private final Button commentsButton;

    private PostCommentsList comments;
    private String listKey;
    private Post post;
    private boolean open;
    private boolean openWhenSet;
    private int visibility = View.VISIBLE;

    public SlidingDetailViewsContainer(ToolbarActivity activity) {
        this.activity = activity;
        this.openWhenSet = activity.getIntent() != null && activity.getIntent().getBooleanExtra("open_comments", false);

        ViewGroup root = activity.findViewById(android.R.id.content);

        panel = new FrameLayout(activity);
        panel.setId(View.generateViewId());
        panel.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
        panel.setElevation(AppContext.getResources().getDimension(R.dimen.comments_shadow));
        panel.setClickable(true);
        panel.setVisibility(View.GONE);
        root.addView(panel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));

        commentsButton = new AppCompatButton(activity);
        commentsButton.setVisibility(View.GONE);
        commentsButton.setOnClickListener(v -> open());
        root.addView(commentsButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    /** The post whose comments the panel shows; null for none. */
    public void showPost(String listKey, Post post) {
        boolean changed = this.post == null || post == null || this.post.getId() != post.getId();
        this.listKey = listKey;
        this.post = post;
        if (post == null) {
            close(false);
        } else if (open && changed) {
            selectPost();
        } else if (openWhenSet) {
            openWhenSet = false;
            // the post may be set while the details screen is being created: open after that
            panel.post(this::open);
        }
        updateButton();
    }

    public void showCategory(String listKey, Category category) {
        showPost(listKey, null);
    }

    public void showBonusDeal(String listKey, MyBonusDeal deal) {
        showPost(listKey, null);
    }

    public boolean isCommentsOpen() {
        return open;
    }

    /** Closes an open panel; true when back was consumed so. */
    public boolean handleBack() {
        if (open) {
            close(true);
            return true;
        }
        return false;
    }

    /** The width of the panel, e.g. the master pane beside the details. */
    public void setPanelWidth(int width) {
        panel.getLayoutParams().width = width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT;
        panel.requestLayout();
    }

    /** Shows (View.VISIBLE) or hides the panel and its button. */
    public void setPanelVisibility(int visibility) {
        this.visibility = visibility;
        if (visibility != View.VISIBLE) {
            close(false);
        }
        updateButton();
    }

    public void onConfigurationChanged() {
        // a closed panel stays off screen at its new width
        panel.post(() -> {
            if (!open) {
                panel.setTranslationX(-panel.getWidth());
            }
        });
    }

    public void onAppEvent(AppEvent event, Intent intent) {
        // the comment count of the post changed
        if (event == AppEvent.CONTENT_REFRESHED && post != null && intent != null
                && intent.getLongExtra("item", 0) == post.getId()) {
            Post refreshed = ContentCache.getPost(post.getId());
            if (refreshed != null) {
                post = refreshed;
            }
            updateButton();
        }
    }

    private void open() {
        if (post == null || visibility != View.VISIBLE || activity.getSupportFragmentManager().isStateSaved()) {
            return;
        }
        if (comments == null) {
            comments = new PostCommentsList();
            activity.getSupportFragmentManager().beginTransaction().replace(panel.getId(), comments).commitNow();
        }
        selectPost();
        open = true;
        panel.setVisibility(View.VISIBLE);
        panel.setTranslationX(-(panel.getWidth() > 0 ? panel.getWidth() : activity.getWindow().getDecorView().getWidth()));
        panel.animate().translationX(0).setDuration(shortAnimTime()).setListener(null).start();
        updateButton();
    }

    private void selectPost() {
        if (comments != null) {
            comments.deliverEvent(AppEvent.SELECT_DETAIL, new Intent()
                    .putExtra("item", post.getId())
                    .putExtra("text", listKey));
        }
    }

    private void close(boolean animated) {
        if (!open) {
            return;
        }
        open = false;
        AppContext.hideKeyboard(activity);
        if (comments != null) {
            comments.saveDraft();
        }
        panel.animate().cancel();
        if (animated) {
            panel.animate().translationX(-panel.getWidth()).setDuration(shortAnimTime())
                    .withEndAction(() -> panel.setVisibility(open ? View.VISIBLE : View.GONE)).start();
        } else {
            panel.setVisibility(View.GONE);
        }
        updateButton();
    }

    private void updateButton() {
        // as in the lists: a post that takes comments, or has some
        if (post != null && (post.hasComments() || post.getCommentCount() > 0) && !open && visibility == View.VISIBLE) {
            commentsButton.setText(AppContext.getResources().getString(StringRes.comments) + " (" + post.getCommentCount() + ")");
            commentsButton.setVisibility(View.VISIBLE);
        } else {
            commentsButton.setVisibility(View.GONE);
        }
    }

    private static long shortAnimTime() {
        return AppContext.getResources().getInteger(android.R.integer.config_shortAnimTime);
    }
}
