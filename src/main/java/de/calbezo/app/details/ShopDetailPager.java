/*
 * Pages through shop categories in two modes chosen by the list key. Under "shops" the items are
 * the cached categories for that key, and the selection, the ids and the browser action all use
 * the category itself. Under any other key the items are the shops of the cached posts for that
 * key, kept in step with a parallel posts list. Page ids, the selected id and the browser action
 * then come from the post at the same index. The options menu adds share and open-in-browser
 * actions; the browser item is hidden when DeviceUtils reports the browser disabled or there is
 * nothing to open.
 */
package de.calbezo.app.details;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.ui.fragment.DetailPager;
import de.calbezo.core.ui.util.DeviceUtils;

import app.res.R;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.List;
import app.res.values.IdRes;
import app.res.values.MenuRes;

public class ShopDetailPager extends DetailPager<Category> {

    private MenuItem browserItem;

    @Override
    public String getSelectedKey() {
        return null;
    }

    @Override
    protected void loadItems() {
        if (getListKey().equals("shops")) {
            // The map's values are copied into a list, so the page order is the map's iteration
            // order.
            setItems(new ArrayList(ContentCache.categoriesFor(getListKey()).values()));
        } else {
            // posts is assigned only here. Every non-"shops" branch below reads it, so those need
            // loadItems to have run. It keeps the posts whose shops are listed, at their indexes.
            posts = new ArrayList<>();
            List<Category> items = new ArrayList<>();
            for (Post post : ContentCache.getPosts(getListKey())) {
                Category shop = post.getShop();
                // Posts without a shop, or whose shop type is not "shop", are left out of both
                // lists; for example, five posts with three such shops give three pages, and page
                // i maps to posts.get(i).
                if (shop != null && shop.getType().equals("shop")) {
                    items.add(shop);
                    posts.add(post);
                }
            }
            setItems(items);
        }
    }

    @Override
    public void selectById(String id) {

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (isPrimaryScreen() || isSinglePage()) {
            inflater.inflate(MenuRes.shop, menu);
            // browserItem is kept for onPrepareOptionsMenu. It stays null when this pager is
            // neither the primary screen nor a single page, and visibility is then not touched
            // there.
            browserItem = menu.findItem(IdRes.action_open_in_browser);
            if (DeviceUtils.isBrowserDisabled(getContext())) {
                browserItem.setEnabled(false);
                browserItem.setVisible(false);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        if (browserItem != null) {
            // The item shows only when it is enabled and something can be opened: under "shops"
            // the selected category's URL, otherwise a post at a valid current position that has a
            // link.
            browserItem.setVisible(browserItem.isEnabled()
                    && (getListKey().equals("shops")
                    ? getSelectedItem() != null
                    && getSelectedItem().getUrl() != null
                    : -1 < getCurrentPosition() && getCurrentPosition() < posts.size()
                    && posts.get(getCurrentPosition()).hasLink()));
        }
    }

    @Override
    public Screen getScreen() {
        return Screen.SHOP_DETAILS;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isSet = false;
        // With no selected item neither action is handled here, and the item falls through to the
        // superclass.
        if (getSelectedItem() != null) {
            if (item.getItemId() == IdRes.action_share) {
                Action.SHOP_SHARE.track(Category.toTrackingLabel(null, getSelectedItem()));
                // The share text is the formatted app-name string with a trailing space, and the
                // shop URL is passed as a separate argument.
                NetworkUtils.showShareDialog(getContext(),
                        StringRes.share_title,
                        getSelectedItem().getName(),
                        getString(StringRes.share_text_shop, new Object[]{getString(StringRes.app_name)}) + " ",
                        getSelectedItem().getUrl(),
                        StringRes.success_copy_link_share_shop);
                isSet = true;
            } else if (item.getItemId() == IdRes.action_open_in_browser) {
                if (getListKey().equals("shops")) {
                    Action.SHOP_GO.track(Category.toTrackingLabel(null, getSelectedItem()));
                    NetworkUtils.openInBrowser(getToolbarActivity(), getSelectedItem().getUrl());
                } else {
                    // This opens the shop link of the current page's post, so it needs posts
                    // filled by loadItems and a current position inside that list.
                    LinkRouter.openShopLink(posts.get(getCurrentPosition()), getToolbarActivity());
                }
                isSet = true;
            }
        }
        return isSet || super.onOptionsItemSelected(item);
    }

    private List<Post> posts;

    @Override
    public void selectById(long id) {
        if (getListKey().equals("shops")) {
            setSelectedItem((Category) ContentCache.categoriesFor(getListKey()).get(id));
        } else {
            Post deal = ContentCache.getPost(id);
            // For other lists the id is a post id, and the selection is that post's shop, or null
            // when the post or its shop is missing.
            if (deal != null && deal.getShop() != null) {
                setSelectedItem(deal.getShop());
            } else {
                setSelectedItem((Category) null);
            }
        }
        if (getSelectedItem() != null) {
            // The position moves only when a selection was found.
            setCurrentPosition(findSelectedIndex());
        }
    }

    @Override
    protected void onDataLoaded() {

    }

    @Override
    protected Fragment createPage(int index) {
        // Page ids differ by mode: a category id under "shops", otherwise the id of the post at
        // the same index.
        return Screen.PAGE_SHOP.create()
                .withListKey(getListKey())
                .withId((getListKey().equals("shops")
                        ? getItems().get(index)
                        : posts.get(index)).getId());
    }

    @Override
    protected void trackView() {
        Action.SHOP_VIEW.track(Category.toTrackingLabel(null, getSelectedItem()));
    }

    @Override
    protected void onPageChanged(int position, boolean fromUser) {

    }

    @Override
    public long getSelectedId() {
        if (getListKey().equals("shops")) {
            return getSelectedItem() != null ? getSelectedItem().getId() : 0;
        }
        // Other lists return the current post's id rather than the shop's, which matches the ids
        // createPage passes to the pages.
        return posts.get(getCurrentPosition()).getId();
    }
}
