/*
 * Hosts the comments fragment for one post, identified by the "item" id and "text" list key extras
 * of the starting intent. onCreate reads these extras and sets up an overlay view whose click
 * finishes the activity; on a narrow screen the overlay's weight is removed. On every resume the
 * id and key are sent to the fragment as SELECT_DETAIL. The title shows the comment count of the
 * cached post and is rebuilt in onStart and on CONTENT_REFRESHED. Opening slides in from the
 * right, and finish reverses the slide.
 */
package de.calbezo.app.community;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import app.res.R;
import de.calbezo.core.api.IntegerRes;
import app.res.StringRes;

import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

/**
 * Shows the comments of a post
 */
public class PostCommentsActivity extends ToolbarActivity implements View.OnClickListener {

    private long itemId;
    private String listKey;
    /**
     * Captured once in onCreate; onConfigurationChanged combines it with the current width.
     */
    private boolean isTwoPane;
    private View overlayView;
    private ScreenFragment commentsFragment;

    private Post loadPost(final long postId) {
        // The post is looked up under the passed list key first, then in the general post cache.
        Post post = ContentCache.getPostById(this.listKey, postId);
        // Falls back to the general post cache when the list key does not hold this post.
        if (post == null) {
            post = ContentCache.getPost(postId);
        }
        // With 12 comments the title reads like "Comments (12)"; when no post is found the title
        // is left unchanged.
        if (post != null) {
            setTitle(getString(StringRes.comments) + " (" + post.getCommentCount() + ")");
        }
        return post;
    }

    @Override
    protected int getLayoutRes() {
        return LayoutRes.activity_post_comments;
    }

    @Override
    protected synchronized void onAppEvent(final AppEvent event, final Intent intent) {
        switch (event) {
            case CONTENT_REFRESHED:
                // update the title after refresh
                final long postId = intent.getLongExtra("item", 0);
                // Uses the id from the event intent, defaulting to 0, not this.itemId; the
                // returned post is ignored, since only the title update matters here.
                loadPost(postId);
                break;
            default:
                break;
        }
        // Every event, handled or not, is passed on to the superclass afterwards.
        super.onAppEvent(event, intent);
    }

    @Override
    public void finish() {
        super.finish();
        // The reverse slide plays after finish, mirroring the opening animation set in onCreate.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onClick(final View v) {
        // clicked on the overlay, so close
        this.finish();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        // adjust overlay view
        super.onConfigurationChanged(newConfig);
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.overlayView.getLayoutParams();
        // The overlay keeps master_weight only if the activity started in two-pane mode and is
        // still wide; otherwise it gets 0 so the comments fill the width, and requestLayout
        // applies the change.
        params.weight = this.isTwoPane && isWideLayout() ? AppContext.getResources().getInteger(IntegerRes.master_weight) : 0;
        this.overlayView.requestLayout();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // read input
        this.listKey = getIntent().getStringExtra("text");
        // A missing extra gives id 0.
        this.itemId = getIntent().getLongExtra("item", 0);
        // find views
        this.commentsFragment = (ScreenFragment) getSupportFragmentManager().findFragmentById(IdRes.commentsFragment);
        this.overlayView = findViewById(IdRes.vOverlay);
        this.overlayView.setOnClickListener(this);
        this.isTwoPane = isWideLayout();
        // setup layout/views if not two pane
        if (!this.isTwoPane) {
            // remove weight on overlay
            final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.overlayView.getLayoutParams();
            params.weight = 0;
            this.overlayView.requestLayout();
        }
        // Slides the comments in from the right when the activity opens.
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    @Override
    protected void onPostResume() {
        // Sent after the superclass resume on each resume, not only the first, so the fragment
        // receives the post id and list key again whenever the activity returns.
        super.onPostResume();
        // pass the item details to the fragments for initial loading
        this.commentsFragment.sendEvent(AppEvent.SELECT_DETAIL, new Intent()
                .putExtra("item", this.itemId)
                .putExtra("text", this.listKey));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The post can be null when neither cache holds it, and then the tracking call gets null.
        final Post post = loadPost(this.itemId);
        Action.OPEN_COMMENTS.track(post != null ? post.toString() : null);
    }

}
