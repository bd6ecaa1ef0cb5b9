/*
 * Swaps the extra header row for a drop-down of categories. SpinnerHolder owns the list that its
 * CategoryAdapter displays: displayCategories rebuilds it with an "all" entry first, then
 * re-selects the list's current category. Choosing an entry hands its id to selectCategory.
 */
package de.calbezo.app.posts;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import de.calbezo.app.main.CategoryAdapter;
import de.calbezo.core.api.model.Category;

import java.util.ArrayList;
import java.util.List;

import app.res.R;
import app.res.values.IdRes;

/**
 * A CategorizedPostList whose header row chooses the category with a drop-down: "all"
 * (getAllLabel) followed by the categories of the list's taxonomy, loaded as CategoryAdapter
 * finds them.
 */
public class SpinnerCategorizedPostsList extends CategorizedPostList {

    @Override
    protected int getRowLayout(int viewType) {
        int layout = super.getRowLayout(viewType);
        // The spinner row replaces only the extra row, and only when the parent gives that row a
        // layout (non-zero); every other view type keeps its own layout.
        return viewType == VIEW_TYPE_EXTRA && layout != 0 ? R.layout.item_category_spinner : layout;
    }

    @Override
    protected ViewHolder createCategoryHolder(View view) {
        return new SpinnerHolder(view);
    }

    private class SpinnerHolder extends ViewHolder implements AdapterView.OnItemSelectedListener {
        private final Spinner spinner;
        private final List<Category> categories = new ArrayList<>();

        SpinnerHolder(View view) {
            super(view);
            spinner = view.findViewById(IdRes.sCategories);
            spinner.setAdapter(new CategoryAdapter(view.getContext(), categories, getCategoryType()) {
                @Override
                protected void displayCategories(List<Category> loaded) {
                    // The copy is made before the clear in case loaded is the very list the
                    // adapter was built with.
                    List<Category> copy = new ArrayList<>(loaded);
                    categories.clear();
                    // The "all" entry has id 0, so choosing it passes 0 to selectCategory.
                    categories.add(new Category(0, resolveString(getAllLabel())));
                    categories.addAll(copy);
                    notifyDataSetChanged();
                    for (int i = 0; i < categories.size(); i++) {
                        if (categories.get(i).getId() == getSelectedCategoryId()) {
                            // The loop does not stop at a match, so the last category with the
                            // selected id wins.
                            spinner.setSelection(i, false);
                        }
                    }
                }
            });
            spinner.setOnItemSelectedListener(this);
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Positions outside the list are ignored.
            if (position > -1 && position < categories.size()) {
                selectCategory(categories.get(position).getId());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
