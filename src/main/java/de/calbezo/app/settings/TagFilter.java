/*
 * Lists the post_tag taxonomy and shows a row as checked when the tag's id is among
 * DeviceDao.getTagIds. A tap toggles that id, writes the whole list back under key_push_tags, and
 * redraws only the tapped row.
 */
package de.calbezo.app.settings;

import android.view.View;

import com.google.gson.reflect.TypeToken;

import app.res.StringRes;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.base.Preferences;

import java.util.List;

/**
 * The tags (post_tag) the device follows for pushes: a check-box list in which checked means
 * followed; each tap toggles the tag's id in the stored push tags (DeviceDao.getTagIds).
 */
public class TagFilter extends CategoryFilter {

    @Override
    public String getTitle() {
        return getString(StringRes.settings_push_keywords_dialog_title);
    }

    @Override
    public Screen getScreen() {
        return Screen.TAG_FILTER;
    }

    @Override
    public String getFilterKey() {
        return FeedTypes.POST_TAG;
    }

    @Override
    protected void onItemClick(View view, int position) {
        // Tag ids are stored as strings, so the numeric id is turned into one before lookup.
        String id = String.valueOf(getItems().get(position).getId());
        List<String> ids = DeviceDao.getTagIds();
        // remove returns false when the id is absent, and then the id is added instead; a tag 17
        // tapped twice is added, then removed.
        if (!ids.remove(id)) {
            ids.add(id);
        }
        Preferences.putObject(StringRes.key_push_tags, ids, new TypeToken<List<String>>() {});
        // RecyclerView rejects change notifications while it computes a layout; in that case the
        // row keeps its old check state.
        if (!getRecyclerView().isComputingLayout()) {
            getAdapter().notifyItemChanged(toAdapterPosition(position));
        }
    }

    @Override
    protected boolean isCategorySelected(Category category) {
        return DeviceDao.getTagIds().contains(String.valueOf(category.getId()));
    }
}
