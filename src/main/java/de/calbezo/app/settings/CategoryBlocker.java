/*
 * Shows categories as a two-level list in which a click on a root row expands or collapses its
 * children and a click on a child row toggles whether that category is blocked. Expansion lives in
 * the shared expanded-id set and item list, which the click handler changes and the holders read,
 * so rows are rebound after each change. Root rows count their blocked children, and child rows
 * show a block icon.
 */
package de.calbezo.app.settings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.res.R;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;

import java.util.List;
import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.DrawableRes;

public class CategoryBlocker extends CategoryListFragment {

    @Override
    public String getTitle() {
        return "Category Blocker";
    }

    @Override
    public Screen getScreen() {
        return Screen.CATEGORY_BLOCKER;
    }

    @Override
    protected void onItemClick(View view, int position) {
        Category category = getItems().get(position);

        if (category.getParentId() == null) {
            // root category: expand or collapse its children
            if (getExpandedIds().contains(category.getId())) {
                getExpandedIds().remove(category.getId());
                getItems().removeAll(category.getChildren());
            } else {
                getExpandedIds().add(category.getId());
                getItems().addAll(position + 1, category.getChildren());
            }

            updateList();
        } else {
            DeviceDao.toggleBlocked(category);

            // The parent row is rebound too because its title counts blocked children; notifying a
            // RecyclerView while it computes a layout throws, hence the isComputingLayout check
            // here and below.
            if (category.getParent() != null && !getRecyclerView().isComputingLayout())
                getAdapter().notifyItemChanged(toAdapterPosition(getItems().indexOf(category.getParent())));

            // Each block change shuts down the Api and drops the cached post list stored under
            // deals.
            Api.shutdown();
            ContentCache.clearPostList("deals");
        }
        // The clicked row is rebound in both cases, which updates a root's expand icon or a
        // child's block icon.
        if (!getRecyclerView().isComputingLayout())
            getAdapter().notifyItemChanged(toAdapterPosition(position));
    }

    @Override
    protected int getLayoutRes(int viewType) {
        // View type 1 selects the child layout and holder; any other value selects the root ones.
        return viewType == 1 ? LayoutRes.item_category_blocker_leaf : LayoutRes.item_category_blocker_root;
    }

    @Override
    protected RecyclerScreenFragment<Category>.ItemHolder createViewHolder(View view, int viewType) {
        return viewType == 1 ? new LeafHolder(view) : new RootHolder(view);
    }

    @Override
    public synchronized void loadCategories(List<Category> categories) {
        super.loadCategories(ContentCache.getRootCategories(getFilterKey()));
    }

    private class RootHolder extends BaseHolder {

        private RootHolder(View view) {
            super(view);
        }

        @Override
        protected String getTitle(Category category) {
            // Counts the root's children whose ids are in the blocked id list, e.g. a root with
            // four children of which one is blocked is titled "Name (1/4)".
            List<Long> blocked = DeviceDao.getBlockedCategoryIds();
            int blockedChildren = 0;

            for (Category child : category.getChildren())
                if (blocked.contains(child.getId()))
                    blockedChildren++;

            return category.getName() + " (" + blockedChildren + "/" + category.getChildren().size() + ")";
        }

        @Override
        protected int getIconRes(Category category) {
            return getExpandedIds().contains(category.getId()) ? DrawableRes.ic_expand_less_24dp : DrawableRes.ic_expand_more_24dp;
        }
    }

    private class LeafHolder extends BaseHolder {

        private LeafHolder(View view) {
            super(view);
        }

        @Override
        protected String getTitle(Category category) {
            return category.getName();
        }

        @Override
        protected int getIconRes(Category category) {
            // A child shows the block icon while its id is in the blocked id list and no image
            // (resource 0) otherwise.
            return DeviceDao.getBlockedCategoryIds().contains(category.getId())
                    ? DrawableRes.ic_block_24dp : 0;
        }
    }

    private abstract class BaseHolder extends RecyclerScreenFragment<Category>.ItemHolder {

        private final TextView title;
        private final ImageView toggleIcon;

        private BaseHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(IdRes.tvTitle);
            toggleIcon = (ImageView) view.findViewById(IdRes.ivToggle);
        }

        @Override
        public void bind(int position, Category category) {
            title.setText(getTitle(category));
            toggleIcon.setImageResource(getIconRes(category));
        }

        protected abstract int getIconRes(Category category);

        protected abstract String getTitle(Category category);
    }
}
