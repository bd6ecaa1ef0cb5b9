package de.calbezo.app.posts;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;

import java.util.List;

import app.res.StringRes;
import app.res.values.IdRes;
import app.res.values.LayoutRes;

/**
 * A posts list the user can narrow to one category of its taxonomy (getCategoryType). The choice
 * is kept under the preference getCategoryKeyRes() (0 keeps none) and becomes the list key
 * "KEY_ID", which PostsList reads as that one category; "all" (id 0) shows the whole list, less
 * the categories taken out with the pager's filter action. A header row (the layout of
 * getRowLayout(VIEW_TYPE_EXTRA)) offers the choice, or holds an action button instead.
 */
public class CategorizedPostList extends PostsList {

    /** The argument that keeps the list key the page was created with. */
    private static final String BASE_KEY = "base_text";

    private CategoryHolder categoryHolder;

    /** The preference under which the chosen category's id is kept; 0 offers no choice. */
    protected int getCategoryKeyRes() {
        return StringRes.key_deals_category;
    }

    /** The category shown while none was chosen; 0 shows all. */
    protected int getDefaultCategoryId() {
        return 0;
    }

    /** The taxonomy of the list's categories, e.g. "category". */
    protected String getCategoryType() {
        return DeviceDao.categoryTypeFor(getBaseKey());
    }

    /** The label of the choice that shows every category: all deals, user deals or consultations. */
    protected int getAllLabel() {
        switch (getCategoryType()) {
            case FeedTypes.USER_DEAL_CATEGORY:
                return StringRes.all_user_deals;
            case FeedTypes.ADVICE_CATEGORY:
                return StringRes.all_consultations;
            default:
                return StringRes.all_deals;
        }
    }

    /** 0 shows the header row that chooses the category; 1 shows the posts alone. */
    protected int getListMode() {
        return 0;
    }

    /** The row layout of a view type; the header row's (VIEW_TYPE_EXTRA) is 0 when it shows none. */
    protected int getRowLayout(int viewType) {
        if (viewType == VIEW_TYPE_EXTRA) {
            return getListMode() == 0 && getCategoryKeyRes() != 0 ? LayoutRes.item_simple : 0;
        }
        return super.getLayoutRes(viewType);
    }

    @Override
    protected int getLayoutRes(int viewType) {
        return getRowLayout(viewType);
    }

    @Override
    protected int getExtraItemCount() {
        return getRowLayout(VIEW_TYPE_EXTRA) != 0 ? 1 : 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // the list key the page was made with stays the base of every category's key
        if (!getArguments().containsKey(BASE_KEY)) {
            getArguments().putString(BASE_KEY, getFeedKey());
        }
        withFeed(keyFor(getSelectedCategoryId()));
        super.onCreate(savedInstanceState);
    }

    protected final String getBaseKey() {
        return getArguments().getString(BASE_KEY, getFeedKey());
    }

    /** The id of the category shown; 0 for all. */
    public long getSelectedCategoryId() {
        return getCategoryKeyRes() != 0
                ? Preferences.getLong(getCategoryKeyRes(), getDefaultCategoryId()) : getDefaultCategoryId();
    }

    private String keyFor(long categoryId) {
        return categoryId > 0 ? getBaseKey() + "_" + categoryId : getBaseKey();
    }

    /** Shows the posts of another category (0: all) and keeps the choice. */
    protected void selectCategory(long categoryId) {
        if (keyFor(categoryId).equals(getFeedKey())) {
            return;
        }
        if (getCategoryKeyRes() != 0) {
            Preferences.putLong(getCategoryKeyRes(), categoryId);
        }
        withFeed(keyFor(categoryId));
        setItems(getCachedItems());
        if (categoryHolder != null) {
            categoryHolder.update();
        }
        refresh();
    }

    /** The name of a category of the list, or the "all" label for 0 or an unknown one. */
    protected String getCategoryName(long categoryId) {
        Category category = categoryId > 0 ? ContentCache.categoriesFor(getCategoryType()).get(categoryId) : null;
        return category != null ? category.getName() : resolveString(getAllLabel());
    }

    @Override
    protected ViewHolder createViewHolder(View view, int viewType) {
        if (viewType == VIEW_TYPE_EXTRA) {
            return view.findViewById(IdRes.bAction) != null ? new ActionHolder(view) : createCategoryHolder(view);
        }
        return super.createViewHolder(view, viewType);
    }

    /** The header row that chooses the category. */
    protected ViewHolder createCategoryHolder(View view) {
        categoryHolder = new CategoryHolder(view);
        return categoryHolder;
    }

    @Override
    public void onDestroyView() {
        categoryHolder = null;
        super.onDestroyView();
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_CATEGORIZED_DEALS;
    }

    /** The chosen category as a line of text; a tap offers the categories to choose from. */
    private class CategoryHolder extends ViewHolder implements View.OnClickListener {

        CategoryHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            update();
        }

        void update() {
            ((TextView) itemView).setText(getCategoryName(getSelectedCategoryId()));
        }

        @Override
        public void onClick(View v) {
            final List<Category> categories = ContentCache.sortCategories(ContentCache.listCategories(getCategoryType()));
            CharSequence[] labels = new CharSequence[categories.size() + 1];
            labels[0] = resolveString(getAllLabel());
            int checked = 0;
            for (int i = 0; i < categories.size(); i++) {
                labels[i + 1] = categories.get(i).getName();
                if (categories.get(i).getId() == getSelectedCategoryId()) {
                    checked = i + 1;
                }
            }
            new AlertDialog.Builder(v.getContext())
                    .setTitle(StringRes.select_category)
                    .setSingleChoiceItems(labels, checked, (dialog, which) -> {
                        dialog.dismiss();
                        selectCategory(which == 0 ? 0 : categories.get(which - 1).getId());
                    })
                    .show();
        }
    }

    /** A row with one action: sending in a deal of the list's kind. */
    private class ActionHolder extends ViewHolder implements View.OnClickListener {

        ActionHolder(View view) {
            super(view);
            TextView button = view.findViewById(IdRes.bAction);
            button.setText(StringRes.deal_submit);
            View parent = view.findViewById(IdRes.lActionParent);
            (parent != null ? parent : button).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            postEvent(AppEvent.SHOW_SCREEN, Screen.SUBMIT_DEAL.toIntent());
        }
    }
}
