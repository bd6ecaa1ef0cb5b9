/*
 * Shows a bonus deal page with a formatted price, the deal conditions as HTML in a web view, and a
 * disclaimer with tappable links. bindPost writes the price and stores the formatted conditions in
 * the description field. onStateChanged reads that field later. If bindPost has not run by then,
 * description is still null and the conditions view stays hidden. For MY_TOP_DEALS, the superclass
 * scroll handling is skipped.
 */
package de.calbezo.app.details;

import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.PriceFormat;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

/**
 * The conditions text is formatted in bindPost and rendered into the web view once the content
 * shows (View.GONE).
 */
public class BonusDealDetailPage extends IllustratedPostDetailPage {
    private TextView priceView;
    private WebView conditionsView;
    private TextView disclaimerView;
    /**
     * Holds the formatted conditions text set by bindPost, not the value returned by
     * extractDescription. Null or empty leaves the conditions web view hidden.
     */
    private String description;

    @Override
    protected int getLayoutResId() {
        return LayoutRes.fragment_bonus_deal_detail_page;
    }

    @Override
    protected String extractDescription(Post post) {
        // Returns the bonus description, which is separate from the conditions text kept in the
        // description field.
        return post.getBonusDescription();
    }

    @Override
    protected void bindViews(View view) {
        priceView = view.findViewById(IdRes.tvPrice);
        conditionsView = view.findViewById(IdRes.wvConditions);
        disclaimerView = view.findViewById(IdRes.tvDisclaimer);
    }

    @Override
    protected void onStateChanged(int newState) {
        super.onStateChanged(newState);

        // The conditions and disclaimer only appear once the content shows.
        if (newState == View.GONE) {
            if (!TextUtils.isEmpty(description)) {
                // The base URL is the app storage directory with a trailing slash, so relative
                // references in the generated HTML resolve against files in that directory.
                conditionsView.loadDataWithBaseURL(
                        "file:///" + AppStorage.getDirectory() + "/",
                        LinkRouter.toHtml(description), "text/html",
                        "utf-8", null);
                // The web view uses the text zoom from the user's preferences.
                conditionsView.getSettings().setTextZoom(Preferences.getTextZoom());
                conditionsView.setVisibility(View.VISIBLE);
            }

            disclaimerView.setVisibility(View.VISIBLE);
            disclaimerView.setClickable(true);
            // LinkMovementMethod lets taps on links inside the HTML-derived disclaimer text open
            // them; without it, the spans are shown but do not respond.
            disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());
            disclaimerView.setText(NetworkUtils.fromHtml(AppContext.getResources().getString(
                    StringRes.bonus_deals_disclaimer)));
        }
    }

    @Override
    public void onScrollChange(NestedScrollView v, int sx, int sy, int ox, int oy) {
        // For MY_TOP_DEALS, the parent's scroll reaction does not run.
        if (App.isNot(App.MY_TOP_DEALS)) {
            super.onScrollChange(v, sx, sy, ox, oy);
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_BONUS_DEAL;
    }

    @Override
    protected void bindPost(Post post) {
        // findViewById returns null when the layout has no tvPrice, so the price is only written
        // when the view exists.
        if (priceView != null) {
            priceView.setText(PriceFormat.MEDIUM.format(post.getPrice(), "\u20ac"));
        }

        description = post.getConditions();

        // A post without conditions keeps description null, so formatting is skipped and
        // onStateChanged leaves the web view hidden.
        if (description != null) {
            description = LinkRouter.formatConditions(description);
        }
    }
}
