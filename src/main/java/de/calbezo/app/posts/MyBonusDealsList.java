/*
 * Shows the personal bonus deals as a list or a grid, chosen once from Preferences in onCreate.
 * load shows the loading state and runs one BonusDealsRequest for the running app; its callback
 * stores the answer in ContentCache under the feed key, and getCachedItems reads the deals back
 * from there. Freshness is kept per key in the store's lastMyBonusDealsUpdates through
 * getLastUpdate and markUpdated. DealHolder binds each deal's label, title and picture into
 * whichever row layout getLayoutRes picked.
 */
package de.calbezo.app.posts;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.res.R;
import app.res.StringRes;

import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.PaginationCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.requests.BonusDealsRequest;
import de.calbezo.core.api.types.BonusDealList;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.Preferences;

/**
 * The personal bonus deals of the bonus-deal service (Screen.PAGE_MY_BONUS_DEALS, list key
 * "my_bonus_deals", MONSTER_DEALZ): picture, bonus and title of each. They come in one answer
 * (BonusDealsRequest) and are kept in ContentCache; a deal opens in the bonus deal details.
 */
public class MyBonusDealsList extends PaginatedListMaster<MyBonusDeal> {

    /**
     * Read only in onCreate, so a layout switched in the settings shows once the list is created
     * again; isGridMode, getSpanCount and getLayoutRes all follow it, which keeps the span count
     * and the row layout matched.
     */
    private boolean gridMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gridMode = Preferences.isGridLayout();
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_MY_BONUS_DEALS;
    }

    @Override
    public Screen getDetailsScreen() {
        return Screen.MY_BONUS_DEAL_DETAILS;
    }

    @Override
    public List<MyBonusDeal> getCachedItems() {
        return ContentCache.getBonusDeals();
    }

    @Override
    protected void load(boolean initial) {
        showLoading();
        Api.execute(new BonusDealsRequest(App.which()),
                new PaginationCallback<MyBonusDeal, BonusDealList>(this, initial, StringRes.app_error_posts) {
                    // The cache gets a copy, so its removal of known deals leaves deals itself
                    // unchanged.
                    @Override
                    protected void onItemsLoaded(BonusDealList deals) {
                        // the cache takes known deals out of the list it is given
                        ContentCache.storeBonusDeals(getFeedKey(), new ArrayList<>(deals));
                    }
                });
    }

    @Override
    protected boolean isPaginated() {
        return false;
    }

    @Override
    protected long getLastUpdate(String key) {
        // A key never marked gives 0, so its list counts as never updated.
        Long time = ContentCache.getStore().lastMyBonusDealsUpdates.get(key);
        return time != null ? time : 0L;
    }

    @Override
    protected void markUpdated(String key) {
        // The time is stored in milliseconds, the same unit getLastUpdate hands back.
        ContentCache.getStore().lastMyBonusDealsUpdates.put(key, System.currentTimeMillis());
    }

    @Override
    protected boolean isGridMode() {
        return gridMode;
    }

    @Override
    protected int getSpanCount() {
        // With the grid on, a split layout gets 3 columns and a single pane 2; in list mode every
        // row spans the single column.
        return isGridMode() ? (isSplitLayout() ? 3 : 2) : 1;
    }

    @Override
    protected int getTopOffset() {
        return AppContext.getResources().getDimensionPixelSize(R.dimen.top_no_section_offset);
    }

    @Override
    protected int getEmptyTitleRes() {
        return StringRes.no_entries;
    }

    @Override
    protected int getLayoutRes(int viewType) {
        // A row layout may lack tvSubtitle; bind skips the subtitle when that view is null.
        return isGridMode() ? R.layout.item_bonus_deal_grid : R.layout.item_bonus_deal;
    }

    @Override
    protected ViewHolder createViewHolder(View view, int viewType) {
        return new DealHolder(view);
    }

    private class DealHolder extends ItemHolder {
        private final TextView titleView;
        private final TextView subtitleView;
        private final ImageView imageView;
        private final View progressView;

        private DealHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvTitle);
            subtitleView = view.findViewById(R.id.tvSubtitle);
            imageView = view.findViewById(R.id.ivImage);
            progressView = view.findViewById(R.id.progress);
        }

        @Override
        public void bind(int position, MyBonusDeal deal) {
            // The deal's label is the headline and its title goes beneath it.
            titleView.setText(deal.getLabel());
            if (subtitleView != null) {
                subtitleView.setText(deal.getTitle());
            }
            ImageLoader.load(getActivity(), deal.getImageUrl(), imageView, progressView, R.drawable.default_thumb, getImageTag());
        }
    }
}
