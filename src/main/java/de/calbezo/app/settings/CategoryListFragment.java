package de.calbezo.app.settings;

import android.view.View;

import com.octo.android.robospice.persistence.exception.SpiceException;

import app.res.StringRes;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A list of the categories of one taxonomy (the filter key, "category" when none is given): the
 * root categories, each followed by its children while it is expanded. Roots have view type 0,
 * children view type 1. The categories come from the cache, which is refreshed from the server
 * first when it is stale.
 */
public abstract class CategoryListFragment extends RecyclerScreenFragment<Category> {

    private final Set<Long> expandedIds = new HashSet<>();
    private boolean flatList;

    @Override
    public String getTitle() {
        return getString(StringRes.filter_categories);
    }

    @Override
    public Screen getScreen() {
        return Screen.CATEGORY_FILTER;
    }

    /** The taxonomy listed; the deal categories when the screen was given none. */
    @Override
    public String getFilterKey() {
        String filterKey = super.getFilterKey();
        return filterKey != null ? filterKey : FeedTypes.CATEGORY;
    }

    /** The ids of the roots whose children are shown. */
    protected Collection<Long> getExpandedIds() {
        return expandedIds;
    }

    /** True while no listed root has children, so every row is a plain one. */
    protected boolean isFlatList() {
        return flatList;
    }

    @Override
    protected int getItemViewType(int position) {
        Category category = getItemAt(position);
        return category != null && category.getParent() != null ? 1 : 0;
    }

    @Override
    protected int getEmptyTitleRes() {
        return StringRes.app_error_categories;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        showLoading();
        // A fresh cache answers at once; otherwise the categories are loaded and cached first.
        boolean cached = ContentCache.refreshCategories(getFilterKey(),
                new Callback<CategoryList>(getContext(), StringRes.app_error_categories) {
                    @Override
                    public void onRequestSuccess(CategoryList categories) {
                        if (hasView()) {
                            loadCategories(categories);
                        }
                    }

                    @Override
                    protected void onErrorStart(SpiceException exception) {
                        // the cached categories, if any, are shown instead
                        if (hasView()) {
                            loadCategories(ContentCache.getRootCategories(getFilterKey()));
                        }
                    }
                });
        if (cached) {
            loadCategories(ContentCache.getRootCategories(getFilterKey()));
        }
    }

    /**
     * Shows the roots among the categories, sorted, each expanded root followed by its children.
     */
    public synchronized void loadCategories(List<Category> categories) {
        List<Category> roots = new ArrayList<>();
        if (categories != null) {
            for (Category category : categories) {
                if (category.getParent() == null) {
                    roots.add(category);
                }
            }
        }
        ContentCache.sortCategories(roots);

        flatList = true;
        List<Category> rows = new ArrayList<>();
        for (Category root : roots) {
            rows.add(root);
            if (!root.getChildren().isEmpty()) {
                flatList = false;
                if (expandedIds.contains(root.getId())) {
                    rows.addAll(root.getChildren());
                }
            }
        }
        setItems(rows);
        showContent();
    }
}
