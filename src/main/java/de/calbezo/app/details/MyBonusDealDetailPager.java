/*
 * Pages through the bonus deals held in ContentCache, with one MY_BONUS_DEAL page per deal that
 * carries the pager's list key and the deal's id. loadItems fills the items from the cache.
 * selectById looks a deal up and, when it finds one, moves the current position to that deal's
 * index through findSelectedIndex. getSelectedId reads the selected item under the
 * "my_bonus_deals" list key and the item at the current position under any other key.
 */
package de.calbezo.app.details;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.base.Action;
import de.calbezo.core.ui.fragment.DetailPager;

public class MyBonusDealDetailPager extends DetailPager<MyBonusDeal> {

    @Override
    public String getSelectedKey() {
        return null;
    }

    @Override
    protected void loadItems() {
        setItems(ContentCache.getBonusDeals());
    }

    @Override
    public Screen getScreen() {
        return Screen.MY_BONUS_DEAL_DETAILS;
    }

    @Override
    public void selectById(String id) {
        // The id has to be a decimal number because Long.valueOf parses it, and an empty or null
        // id leaves the selection as it was.
        if (!TextUtils.isEmpty(id)) {
            setSelectedItem(ContentCache.getBonusDeal(Long.valueOf(id)));
        }
    }

    @Override
    public long getSelectedId() {
        if (getListKey().equals("my_bonus_deals")) {
            return getSelectedItem() != null ? getSelectedItem().getId() : 0;
        }
        // Under other list keys the id comes from the item at the current position, so that
        // position must index into the items.
        return getItems().get(getCurrentPosition()).getId();
    }

    @Override
    protected int findSelectedIndex() {
        for (int i = 0; i < getItems().size(); i++) {
            // Compares with the selected item's id (0 with none), whatever the list. Returns -1
            // when no item has that id.
            if (getItems().get(i).getId() == super.getSelectedId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected Fragment createPage(int index) {
        return Screen.PAGE_MY_BONUS_DEAL.create()
                .withListKey(getListKey())
                .withId(getItems().get(index).getId());
    }

    @Override
    public void selectById(long id) {
        // The lookup can return null; the selection then becomes null and the current position
        // stays where it was.
        setSelectedItem(ContentCache.getBonusDeal(id));
        if (getSelectedItem() != null) {
            setCurrentPosition(findSelectedIndex());
        }
    }

    @Override
    protected void trackView() {
        // This needs a selected item, whose id and label form the tracking label.
        Action.BONUS_DEAL_VIEW.track(MyBonusDeal.toTrackingLabel(getSelectedItem().getId(), getSelectedItem().getLabel()));
    }

    @Override
    protected void onPageChanged(int position, boolean fromUser) {

    }

    @Override
    protected void onDataLoaded() {

    }
}
