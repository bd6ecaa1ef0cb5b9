/*
 * Shows a deal with its title, subtitle, message, category, author, price, comparison price, flag
 * or discount, and voting controls. bindViews looks up every view once. bindPost then fills those
 * views, with separate branches for MY_TOP_DEALS and the other apps. Voting is handed to the
 * RatingUi that DealDetailPage_MembersInjector sets, so injection must happen before bindPost
 * reaches the voting step.
 */
package de.calbezo.app.details;

import android.graphics.Paint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.ui.base.DetailActivity;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

public class DealDetailPage extends IllustratedPostDetailPage {
    @Override
    protected int getLayoutResId() {
        return LayoutRes.fragment_deal_detail_page;
    }

    @Override
    protected String extractDescription(Post post) {
        return post.getDescription();
    }

    @Override
    protected void bindViews(View view) {
        titleView = view.findViewById(IdRes.tvTitle);
        subtitleView = view.findViewById(IdRes.tvSubtitle);
        messageView = view.findViewById(IdRes.tvMessage);
        categoryTitleView = view.findViewById(IdRes.tvCategoryTitle);
        authoredView = view.findViewById(IdRes.tvAuthored);
        priceView = view.findViewById(IdRes.tvPrice);
        priceComparisonView = view.findViewById(IdRes.tvPriceComparison);
        // MY_TOP_DEALS shows a flag type label; the other apps show the price discount.
        // LinkRouter.bindFlag fills either one.
        flagOrDiscountView =
                view.findViewById(App.is(App.MY_TOP_DEALS) ? IdRes.tvFlagType : IdRes.tvPriceDiscount);

        // Strikes through the comparison price and ORs the flag in to keep the existing paint
        // flags. There is no null check here, so the layout must contain tvPriceComparison.
        priceComparisonView.setPaintFlags(
                priceComparisonView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        votingView = view.findViewById(IdRes.llVoting);
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_DEAL;
    }

    @Override
    public void onScrollChange(NestedScrollView v, int sx, int sy, int ox, int oy) {
        // For MY_TOP_DEALS, the parent's scroll reaction does not run.
        if (App.isNot(App.MY_TOP_DEALS)) {
            super.onScrollChange(v, sx, sy, ox, oy);
        }
    }

    @Override
    protected void bindPost(final Post post) {
        if (titleView != null) {
            // MY_TOP_DEALS shows the HTML title in up to four lines and leaves its visibility
            // alone. The other apps hide the title inside a DetailActivity or when showsTitle is
            // false.
            if (App.is(App.MY_TOP_DEALS)) {
                titleView.setText(NetworkUtils.fromHtml(post.getTitleHtml()));
                titleView.setMaxLines(4);
            } else {
                titleView.setVisibility(showsTitle() && !(getActivity() instanceof DetailActivity) ?
                        View.VISIBLE : View.GONE);

                titleView.setText(post.getTitle());
            }
        }

        if (subtitleView != null) {
            // For message deals, the subtitle copies the title's typeface and size. getTextSize
            // returns pixels, so COMPLEX_UNIT_PX is needed to avoid scaling it a second time.
            if (post.isMessageDeal() && titleView != null) {
                subtitleView.setTypeface(titleView.getTypeface());
                subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        titleView.getTextSize());
            }

            subtitleView.setVisibility(TextUtils.isEmpty(post.getSubtitle()) ? View.GONE
                    : View.VISIBLE);
            subtitleView.setText(post.getSubtitle());
        }

        if (messageView != null) {
            // The message appears only for message deals with a non-empty message.
            messageView.setVisibility(post.isMessageDeal() && !TextUtils.isEmpty(post
                    .getMessage()) ? View.VISIBLE : View.GONE);
            messageView.setText(post.getMessage());
        }

        if (categoryTitleView != null) {
            categoryTitleView.setText(LinkRouter.formatText(post, post
                    .getCategoryTitle()));
        }

        LinkRouter.bindAuthor(post, authoredView, getToolbarActivity());

        // Can be null; in the non-MY_TOP_DEALS branch, null hides the price.
        String price = post.getPriceText(false);

        if (App.is(App.MY_TOP_DEALS)) {
            // On MY_TOP_DEALS, the price acts as a tappable link to the post. It is shown only for
            // linked posts that are not message deals. priceView is not null-checked in either
            // branch.
            if (post.hasLink() && !post.isMessageDeal()) {
                priceView.setOnClickListener(v -> LinkRouter.openLink(post, getToolbarActivity()));
                priceView.setText(LinkRouter.formatText(post, price));
                priceView.setVisibility(View.VISIBLE);
            } else {
                priceView.setVisibility(View.GONE);
            }

            if (priceComparisonView != null) {
                String cmp = post.getComparisonPriceText(false);
                // A null comparison price hides the view.
                priceComparisonView.setVisibility(cmp != null ?
                        View.VISIBLE : View.GONE);
                priceComparisonView.setText(AppContext.getResources().getString(
                        StringRes.deal_compared_to, cmp));
            }
        } else {
            // For the other apps, the price and the optional container share the same visibility,
            // which depends only on whether the price text is null.
            priceView.setVisibility(price != null ?
                    View.VISIBLE : View.GONE);

            if (priceContainer != null) {
                priceContainer.setVisibility(price != null ?
                        View.VISIBLE : View.GONE);
            }

            priceView.setText(price);

            if (priceComparisonView != null) {
                priceComparisonView.setText(post.getComparisonPriceText(false));
            }
        }

        if (flagOrDiscountView != null) {
            LinkRouter.bindFlag(post, flagOrDiscountView);
        }

        // DEAL_DOCTOR, MEIN_BABY_123 and MONSTER_DEALZ always consider voting; MY_TOP_DEALS does
        // so only when the post enables it. When showVoting is false, votingView keeps whatever
        // visibility it had.
        boolean showVoting = (App.is(App.DEAL_DOCTOR, App.MEIN_BABY_123, App.MONSTER_DEALZ) ||
                (post.isVotingEnabled() && App.is(App.MY_TOP_DEALS)));

        if (showVoting) {
            // Checking the rating for null before passing it prevents unboxing null into
            // bindVoting's int parameter. Message deals also hide the voting row.
            if (!post.isMessageDeal() && post.getRating() != null) {
                votingView.setVisibility(View.VISIBLE);
                ratingUi.bindVoting(getToolbarActivity(),
                        post, post.getRating(), votingView, getProgressView());
            } else {
                votingView.setVisibility(View.GONE);
            }
        }
    }

    private TextView titleView, subtitleView, messageView, categoryTitleView,
            authoredView, priceView, priceComparisonView, flagOrDiscountView;
    private View votingView;

    /**
     * Package-private so DealDetailPage_MembersInjector, in the same package, can assign it.
     */
    RatingUi ratingUi;
}
