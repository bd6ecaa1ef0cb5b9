/*
 * Shows a consultation post with only its author line and status. renderPost does nothing.
 * updatePost binds the author and status through LinkRouter into the views found in bindViews, so
 * bindViews has to run before updatePost. The layout is shifted to make room for the toolbar
 * height.
 */
package de.calbezo.app.details;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.R;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.ui.base.ToolbarActivity;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

public class ConsultationDetailPage extends PostDetailPage {
    @Override
    protected int getLayoutResId() {
        return LayoutRes.fragment_consultation_detail_page;
    }

    @Override
    protected void bindViews(View view) {
        // Shrinks the spacer by the toolbar height by changing its layout params in place.
        view.findViewById(IdRes.vSpacing).getLayoutParams().height -=
                ToolbarActivity.getToolbarHeight();

        statusView = view.findViewById(IdRes.tvStatus);
        authoredView = view.findViewById(IdRes.tvAuthored);
        statusIcon = view.findViewById(IdRes.ivStatus);

        // Without a toolbar offset from the base class, the content is padded down by the toolbar
        // height so it starts below the toolbar.
        if (!hasToolbarOffset()) {
            view.findViewById(IdRes.llContent).setPadding(0,
                    ToolbarActivity.getToolbarHeight(), 0, 0);
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_CONSULTATION;
    }

    @Override
    protected void renderPost(Post post, String message) {
        // nop
    }

    @Override
    protected void updatePost(Post post) {
        // Called on each post update, so the author and status always reflect the latest post
        // state.
        LinkRouter.bindAuthor(post, authoredView, getToolbarActivity());
        LinkRouter.bindStatus(post, statusView, statusIcon);
    }

    private TextView statusView;
    private TextView authoredView;
    private ImageView statusIcon;
}
