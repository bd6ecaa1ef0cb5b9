/*
 * Shows categories with a checkbox each, where a checked box means the category is not filtered
 * for the fragment's filter key, and a click on a row toggles that filter. Root rows carry a
 * separate toggle icon that expands or collapses their children in the shared item list; in a flat
 * list every row uses the child layout. A root's holder keeps the category it last bound so the
 * icon's listener acts on the row's current category.
 */
package de.calbezo.app.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.res.R;

import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.List;
import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.DrawableRes;

public class CategoryFilter extends CategoryListFragment {

    @Override
    protected void onItemClick(View view, int position) {
        Category category = getItems().get(position);
        DeviceDao.toggleFiltered(category);
        // A click on an expanded root also rebinds its visible children, which sit right below it:
        // a root at position 2 with 3 children rebinds 4 rows starting at its adapter position.
        if (!getRecyclerView().isComputingLayout()) {
            if (getExpandedIds().contains(category.getId()))
                getAdapter().notifyItemRangeChanged(toAdapterPosition(position), category.getChildren().size() + 1);
            else
                getAdapter().notifyItemChanged(toAdapterPosition(position));
        }
    }

    @Override
    protected int getLayoutRes(int viewTypeRoot) {
        // A flat list always uses the child layout; otherwise view type 1 does and other types use
        // the root layout. createViewHolder picks the holder by the same rule, so layout and
        // holder match.
        return !isFlatList() && viewTypeRoot != 1
                ? LayoutRes.item_category_filter_root : LayoutRes.item_category_filter_leaf;
    }

    @Override
    protected RecyclerScreenFragment<Category>.ItemHolder createViewHolder(View view, int viewType) {
        return !isFlatList() && viewType != 1 ? new RootHolder(view) : new LeafHolder(view);
    }

    @Override
    public synchronized void loadCategories(List<Category> categories) {
        // A null or empty list falls back to the root categories cached for the filter key.
        if (categories == null || categories.isEmpty()) {
            super.loadCategories(ContentCache.getRootCategories(getFilterKey()));
        } else {
            super.loadCategories(categories);
        }
    }

    protected boolean isCategorySelected(Category category) {
        return !DeviceDao.isFiltered(String.valueOf(category.getId()), getFilterKey(), false);
    }

    private class RootHolder extends BaseHolder {

        private final ImageView toggleView;
        private Category category;

        private RootHolder(View view) {
            super(view);
            toggleView = (ImageView) view.findViewById(IdRes.ivToggle);
            // The listener reads the category field set in bind, since one holder is reused for
            // different rows.
            toggleView.setOnClickListener(v -> {
                if (getExpandedIds().contains(category.getId())) {
                    getExpandedIds().remove(category.getId());
                    getItems().removeAll(category.getChildren());
                } else {
                    getExpandedIds().add(category.getId());
                    getItems().addAll(getItemPosition() + 1, category.getChildren());
                }
                updateList();
            });
        }

        @Override
        public void bind(int position, Category category) {
            super.bind(position, category);
            this.category = category;
            // The toggle icon is hidden for roots without children.
            toggleView.setVisibility(category.getChildren().isEmpty() ? View.GONE : View.VISIBLE);
            toggleView.setImageResource(getExpandedIds().contains(category.getId()) ? DrawableRes.ic_expand_less_24dp : DrawableRes.ic_expand_more_24dp);
        }
    }

    private class LeafHolder extends BaseHolder {

        private LeafHolder(View view) {
            super(view);
        }
    }

    private abstract class BaseHolder extends RecyclerScreenFragment<Category>.ItemHolder {

        private final CheckBox checkBox;

        private BaseHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(IdRes.cbCategory);
        }

        @Override
        public void bind(int position, Category category) {
            checkBox.setText(category.getName());
            checkBox.setChecked(isCategorySelected(category));
        }
    }
}
