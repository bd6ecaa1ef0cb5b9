/*
 * Shows one personal bonus deal and, on the button, asks the service for the deal's link and opens
 * it. loadItem looks the deal up in the content cache by the page's item id, and onViewCreated
 * binds whatever it found, so it relies on loadItem having run first. A missing deal hides the
 * picture and button and shows an error text instead. redeem tracks the tap, then sets the loading
 * state through setLoading. Both the success and the error callback clear that state again.
 */
package de.calbezo.app.details;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.octo.android.robospice.persistence.exception.SpiceException;

import app.res.R;
import app.res.StringRes;
import app.res.common.page.ContentPage;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.CtaUrl;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.requests.BonusDealCtaRequest;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.ui.base.DetailActivity;

/**
 * One personal bonus deal (Screen.PAGE_MY_BONUS_DEAL, list "my_bonus_deals"): its picture, title,
 * bonus, validity, description and conditions. The button asks the bonus-deal service for the
 * campaign's link (BonusDealCtaRequest) and opens it.
 */
public class MyBonusDealDetailPage extends ContentPage {

    /**
     * Null when neither cache lookup knows the id; onViewCreated then returns before setting the
     * click listener, so redeem only runs with a deal.
     */
    private MyBonusDeal deal;
    private View actionButton;
    private View progressView;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_my_bonus_deal_page;
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_MY_BONUS_DEAL;
    }

    @Override
    protected int getHeaderOffset() {
        return -1;
    }

    @Override
    protected int getExtraPadding() {
        return 0;
    }

    @Override
    public void loadItem(Bundle args) {
        super.loadItem(args);
        // The first lookup is tried before getBonusDealById; either may give null, and a null from
        // both leaves the page in its error state.
        deal = ContentCache.getBonusDeal(getItemId());
        if (deal == null) {
            deal = ContentCache.getBonusDealById(getItemId());
        }
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        actionButton = view.findViewById(R.id.bAction);
        progressView = view.findViewById(R.id.progress);
        View imageContainer = view.findViewById(R.id.flImageContainer);
        TextView titleView = view.findViewById(R.id.tvTitle);
        TextView labelView = view.findViewById(R.id.tvPrice);
        TextView validityView = view.findViewById(R.id.tvMisc);
        TextView conditionsView = view.findViewById(R.id.tvMessage);
        TextView disclaimerView = view.findViewById(R.id.tvDisclaimer);

        if (deal == null) {
            // Without a deal there is nothing to show or redeem, so only the error text stays
            // visible.
            imageContainer.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            setContentText(getString(StringRes.app_error_bonus_deal_not_available));
            return;
        }

        // a detail activity shows the picture in its header
        if (getActivity() instanceof DetailActivity || TextUtils.isEmpty(deal.getImageUrl())) {
            imageContainer.setVisibility(View.GONE);
        } else {
            ImageLoader.load(getActivity(), deal.getImageUrl(), (ImageView) view.findViewById(R.id.ivImage), null,
                    R.drawable.default_thumb, null);
        }
        titleView.setText(deal.getTitle());
        labelView.setText(deal.getLabel());
        // The validity line appears only when the deal has an end date; that date is formatted as
        // a plain date and filled into the "until" text.
        validityView.setVisibility(deal.getValidUntil() != null ? View.VISIBLE : View.GONE);
        if (deal.getValidUntil() != null) {
            validityView.setText(getString(StringRes.until, DateFormatter.format(deal.getValidUntil(), DateFormatter.Format.DATE)));
        }
        setContentText(deal.getDescription());
        // The conditions row is hidden for null or empty conditions; its text is still set, so a
        // later visible row never shows stale text.
        conditionsView.setVisibility(TextUtils.isEmpty(deal.getConditions()) ? View.GONE : View.VISIBLE);
        conditionsView.setText(deal.getConditions());
        // The disclaimer text is HTML, and the link movement method lets its links be tapped.
        disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
        disclaimerView.setText(NetworkUtils.fromHtml(getString(StringRes.bonus_deals_disclaimer)));
        actionButton.setOnClickListener(v -> redeem());
    }

    /** Asks the service for the campaign's link and opens it. */
    private void redeem() {
        Action.URL_GO.track(MyBonusDeal.toTrackingLabel(deal.getId(), deal.getLabel()));
        setLoading(true);
        Api.execute(new BonusDealCtaRequest(deal.getBrand(), deal.getCampaign(), deal.getHost()),
                new Callback<CtaUrl>(getActivity(), StringRes.app_error_bonus_deal_not_available) {
                    @Override
                    public void onRequestSuccess(CtaUrl cta) {
                        setLoading(false);
                        // A missing result or empty link is handled like a failed request and
                        // shows the same not-available message; isActive keeps a late answer from
                        // opening the link after the page has stopped being active.
                        if (cta == null || TextUtils.isEmpty(cta.getUrl())) {
                            MyBonusDealDetailPage.this.showMessage(StringRes.app_error_bonus_deal_not_available);
                        } else if (isActive()) {
                            LinkRouter.openUrl(cta.getUrl(), getActivity());
                        }
                    }

                    @Override
                    protected void onErrorStart(SpiceException exception) {
                        // Re-enables the button and hides the progress after a failed request, so
                        // the user can tap again.
                        setLoading(false);
                    }
                });
    }

    private void setLoading(boolean loading) {
        // Before onViewCreated has found the views both are null, and setLoading then does
        // nothing.
        if (actionButton != null && progressView != null) {
            actionButton.setEnabled(!loading);
            progressView.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }
}
