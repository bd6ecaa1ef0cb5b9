/*
 * Shows a multi-choice list of categories for a given key and stores which ones the user
 * unchecked. onCreateDialog reads the key from the arguments, and loadCategories fills the
 * parallel label, id and flag lists. configureDialog then hands them to the AlertDialog builder.
 * Each checkbox click saves the whole unselected set through DeviceDao, and OK dispatches a page
 * refresh.
 */
package de.calbezo.app.main;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.util.DialogUtils;

import app.res.StringRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryPickerDialog extends BaseDialogFragment {

    /**
     * Argument key under which newInstance stores the category key.
     */
    public static final String DATA_KEY = CategoryPickerDialog.class.getSimpleName() + "_datakey";

    private String categoryKey;
    /**
     * categoryLabels, categoryIds and checkedFlags are parallel: index i in each describes the
     * same category.
     */
    private List<CharSequence> categoryLabels = new ArrayList<>();
    private List<Long> categoryIds = new ArrayList<>();
    private boolean[] checkedFlags = new boolean[0];

    private String getCategoryKey() {
        // An absent or empty key falls back to "category".
        if (!TextUtils.isEmpty(categoryKey)) {
            return categoryKey;
        } else {
            return "category";
        }
    }

    @Override
    protected int getTitleRes() {
        return StringRes.select_category;
    }

    private void saveSelection() {
        // checkedFlags is the same array passed to setMultiChoiceItems, which the AlertDialog list
        // updates in place before calling the click listener, so it already holds the new state
        // here.
        DeviceDao.setUnselectedCategoryIds(getCategoryKey(), getUnselectedIds(categoryIds.toArray(new Long[0]), checkedFlags));
    }

    private void loadCategories() {
        List<Category> categories = ContentCache.listCategories(getCategoryKey());
        for (Category c : categories) {
            categoryLabels.add(c.getName());
            categoryIds.add(c.getId());
        }
        // Every category starts checked, and only ids stored as unselected are cleared. Example:
        // ids [5, 7, 9] with stored [7] give flags [true, false, true].
        checkedFlags = new boolean[categories.size()];
        Arrays.fill(checkedFlags, true);
        // This local list shadows the field; this.categoryIds refers to the ids loaded above.
        List<Long> categoryIds = DeviceDao.getUnselectedCategoryIds(getCategoryKey());
        if (!categoryIds.isEmpty()) {
            for (int i = 0; i < this.categoryIds.size(); i++) {
                if (categoryIds.contains(this.categoryIds.get(i))) {
                    checkedFlags[i] = false;
                }
            }
        }
    }

    private List<Long> getUnselectedIds(Long[] ids, boolean[] checked) {
        // The two arrays are matched by index. Despite its name, the list called selected collects
        // the unchecked ids. Example: ids [5, 7, 9] with flags [true, false, true] return [7].
        if (ids.length != checked.length) {
            throw new IllegalArgumentException("Arrays 'categories' and 'checked' need to be of same size");
        }

        List<Long> selected = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            if (!checked[i]) {
                selected.add(ids[i]);
            }
        }
        return selected;
    }

    public static CategoryPickerDialog newInstance(String key) {
        CategoryPickerDialog dialog = new CategoryPickerDialog();

        Bundle bundle = new Bundle();
        bundle.putString(DATA_KEY, key);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // getString returns "" when the key is missing or its value is null, and
            // getCategoryKey then falls back.
            categoryKey = args.getString(DATA_KEY, "");
        }

        // Must run before configureDialog, which reads the filled lists and flags.
        loadCategories();

        setCancelable(true);
        AlertDialog.Builder builder = DialogUtils.createAlertBuilder(getActivity(), getTitleRes(), 0);
        configureDialog(builder);
        Dialog dialog = builder.create();
        dialog.setOnShowListener(this);
        return dialog;
    }

    @Override
    public String getDialogTag() {
        return CategoryPickerDialog.class.getSimpleName();
    }

    @Override
    protected void bindViews(View view) {
    }

    @Override
    protected int getLayoutRes() {
        // 0 means no custom layout; the content is the multi-choice list set in configureDialog.
        return 0;
    }

    @Override
    protected void configureDialog(AlertDialog.Builder builder) {
        super.configureDialog(builder);

        builder.setMultiChoiceItems(
                categoryLabels.toArray(new CharSequence[0]),
                checkedFlags,
                (dialog, index, isChecked) -> saveSelection()
        );

        builder.setPositiveButton("OK", (dialog, which) -> {
            getEventDispatcher().dispatch(AppEvent.REFRESH_PAGE);
        });
    }
}
