/*
 * Feeds an ArrayAdapter with the categories for a key and hands sorted lists to the subclass
 * through displayCategories. Loading starts in the constructor, and a loading flag makes
 * overlapping calls return at once. Keys starting with "deals_" read the children of one cached
 * parent category. Other keys use the cached categories unless ContentCache asks for a refresh, in
 * which case a CategoryListRequest rebuilds the cache and links parents to children.
 * onLoadingChanged reports the end of loading: true on the "deals_" and network paths, false when
 * the cache was fresh.
 */
package de.calbezo.app.main;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.octo.android.robospice.persistence.exception.SpiceException;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.requests.CategoryListRequest;
import de.calbezo.core.api.types.CategoryList;

import app.res.R;
import app.res.StringRes;

import java.util.List;
import java.util.Map;
import app.res.values.LayoutRes;

public abstract class CategoryAdapter extends ArrayAdapter<Category> {

    private final String categoryKey;
    private boolean loading;
    /**
     * This is the same list handed to the ArrayAdapter, so filling it from the cache changes the
     * adapter's data.
     */
    private final List<Category> categories;

    public CategoryAdapter(Context context, List<Category> initialCategories, String categoryKey) {
        this(context, initialCategories, categoryKey, LayoutRes.item_simple, LayoutRes.item_simple);
    }

    public CategoryAdapter(Context context,
                           List<Category> initialCategories,
                           String categoryKey,
                           int textViewResId,
                           int dropDownViewResId) {
        super(context, textViewResId, initialCategories);
        setDropDownViewResource(dropDownViewResId);
        this.categories = initialCategories;
        this.categoryKey = categoryKey;
        // Loading starts here, so displayCategories and onLoadingChanged can run before a subclass
        // constructor body has finished.
        loadCategories();
    }

    public void loadCategories() {
        if (loading) {
            return;
        }
        loading = true;
        if (categoryKey.startsWith("deals_")) {
            // the numeric part of the key is the id of the parent category
            Category category = (Category) ContentCache.categoriesFor(categoryKey)
                    .get(Long.parseLong(categoryKey.replaceAll("[^0-9]+", "")));
            if (category != null) {
                List<Category> sorted = category.getChildren();
                if (sorted != null) {
                    // The parent's own children list is sorted in place.
                    ContentCache.sortCategories(sorted);
                    displayCategories(sorted);
                }
            }
            // Finished is reported even when the parent or its children are missing, and nothing
            // is displayed in that case.
            onLoadingChanged(true);
            loading = false;
        } else {
            if (ContentCache.needsCategoryRefresh(categoryKey)) {
                fetchFromServer();
            } else {
                if (categories.isEmpty()) {
                    categories.addAll(ContentCache.listCategories(categoryKey));
                    List<Category> sorted = categories;
                    ContentCache.sortCategories(sorted);
                    displayCategories(sorted);
                    onLoadingChanged(false);
                    loading = false;
                } else {
                    onLoadingChanged(false);
                    loading = false;
                }
            }
        }
    }

    protected void onLoadingChanged(boolean finished) {

    }

    private void fetchFromServer() {
        // The time is taken before the request, so the recorded update time is when the fetch
        // started.
        final long startTime = System.currentTimeMillis();
        Api.execute(new CategoryListRequest(categoryKey),
                new Callback<CategoryList>(getContext(), StringRes.app_error_categories) {

                    @Override
                    protected void onErrorStart(SpiceException spiceException) {
                        // On error the code falls back to the cached categories, but only if the
                        // list is still empty.
                        if (categories.isEmpty()) {
                            categories.addAll(ContentCache.listCategories(categoryKey));
                            List<Category> sorted = categories;
                            ContentCache.sortCategories(sorted);
                            displayCategories(sorted);
                        }
                        onLoadingChanged(true);
                        loading = false;
                    }

                    @Override
                    public void onRequestSuccess(final CategoryList result) {
                        final Map categoriesMap = ContentCache.categoriesFor(categoryKey);
                        // The cache map for this key is replaced wholesale by the result, keyed by
                        // id.
                        categoriesMap.clear();
                        for (Category item : result) {
                            categoriesMap.put(item.getId(), item);
                        }
                        // link each category with its parent
                        for (Category category : result) {
                            Long id = category.getParentId();
                            if (categoriesMap.containsKey(id)) {
                                final Category root = (Category) categoriesMap.get(id);
                                root.addChild(category);
                                category.setParent(root);
                            }
                        }
                        ContentCache.setLastCategoryUpdate(categoryKey, startTime);
                        // The display uses a fresh cache listing rather than the categories field,
                        // so the adapter's own list is not refilled here.
                        List<Category> sorted = ContentCache.listCategories(categoryKey);
                        ContentCache.sortCategories(sorted);
                        displayCategories(sorted);
                        onLoadingChanged(true);
                        loading = false;
                    }
                });
    }

    /**
     * This is called with the sorted categories each time a load produces them.
     */
    protected abstract void displayCategories(List<Category> categories);
}
