/*
 * Adds an extras section to the deal detail page and inflates one row for each extra of the post.
 * Voucher rows put the extra's title into the coupon string. Other rows show a title, a subtitle
 * and an icon. The section is visible only while the expired argument is View.GONE and the post
 * has a non-empty extras list. Tapping a row tracks the click. A voucher is then copied through
 * CopyToClipboardActivity and the deal opens after a short delay, while any other extra opens its
 * URL.
 */
package de.calbezo.app.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.core.api.model.Extra;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.CopyToClipboardActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;

import app.res.R;
import app.res.StringRes;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

public class PostExtrasPage extends DealDetailPage {

    private ViewGroup extrasSection;
    private ViewGroup extrasContainer;

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);
        // Either view may be absent from the layout, so both later methods check for null.
        extrasSection = view.findViewById(IdRes.llExtrasSection);
        extrasContainer = view.findViewById(IdRes.llExtras);
    }

    @Override
    protected void updateSectionVisibility(int expired) {
        super.updateSectionVisibility(expired);
        if (extrasSection != null) {
            // Any expired value other than View.GONE hides the section, as does a missing post or
            // an empty or null extras list.
            extrasSection.setVisibility(expired == View.GONE && getPost() != null
                    && getPost().getExtras() != null
                    && !getPost().getExtras().isEmpty()
                    ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void bindPost(final Post post) {
        super.bindPost(post);
        // Rows are built only while the container is empty, so binding a post again neither
        // duplicates nor replaces the existing rows.
        if (extrasContainer != null && extrasContainer.getChildCount() <= 0
                && post != null && post.getExtras() != null) {
            for (final Extra extra : post.getExtras()) {
                boolean isVoucher = extra.getType() == Extra.Type.VOUCHER;
                // The row is inflated with attachToRoot false, so it gets the container's layout
                // params and is added explicitly at the end of the loop.
                View view = getLayoutInflater().inflate(isVoucher ? LayoutRes.item_voucher : LayoutRes.item_extra, extrasContainer, false);
                TextView title = view.findViewById(IdRes.tvTitle);
                if (isVoucher) {
                    title.setText(AppContext.getResources().getString(StringRes.coupon, extra.getTitle()));
                } else {
                    title.setText(extra.getTitle());
                    TextView subtitle = view.findViewById(IdRes.tvSubtitle);
                    subtitle.setText(extra.getSubtitle());
                    ImageView image = view.findViewById(IdRes.ivIcon);
                    extra.loadIcon(image);
                }
                view.setOnClickListener(v -> {
                    // The label joins post title, post id and the lowercased type name with " - ",
                    // for example "Title - 42 - voucher".
                    Action.EXTRA_CLICK.track(post.getTitle() + " - " + post.getId() + " - " + extra.getType().name().toLowerCase());
                    if (isVoucher) {
                        startActivity(CopyToClipboardActivity.createIntent(getContext(),
                                extra.getTitle(),
                                StringRes.success_copy_coupon,
                                StringRes.app_error_copy_coupon));
                        // open the deal once the copy feedback has been shown
                        ScreenFragment.getHandler().postDelayed(
                                () -> {
                                    // The delayed task can run after the page has gone, so it
                                    // opens the deal only if the page is still active; the delay
                                    // is the platform's short animation time.
                                    if (isActive()) {
                                        LinkRouter.openDeal(post, getToolbarActivity());
                                    }
                                },
                                AppContext.getResources().getInteger(android.R.integer.config_shortAnimTime)
                        );
                    } else {
                        LinkRouter.openUrl(extra.getUrl(), getActivity());
                    }
                });
                extrasContainer.addView(view);
            }
        }
    }
}
