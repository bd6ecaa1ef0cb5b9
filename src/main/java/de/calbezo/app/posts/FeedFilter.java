package de.calbezo.app.posts;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.octo.android.robospice.persistence.exception.SpiceException;

import app.res.R;
import app.res.StringRes;

import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.ColorRes;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.helpers.CategoryCounter;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.DeviceCategory;
import de.calbezo.core.api.model.DeviceKeyword;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.PagerMaster;
import de.calbezo.core.ui.fragment.ScreenFragment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;

import javax.inject.Inject;

/**
 * The feed filter page: what the personal feed (FeedPostsList) and the device's pushes are made
 * of. Editors' choice, the followed categories and the followed keywords each have a switch, kept
 * in the feed preferences and as the device's flags (manual_push_enabled, term_filter_enabled,
 * keyword_filter_enabled); the followed categories and keywords are the device's terms and
 * keywords. Every change registers the device with the push server; a failed update shows the
 * stored device again. Opening the page once lets the feed load.
 */
public class FeedFilter extends ScreenFragment {

    private static final int MIN_KEYWORD_LENGTH = 3;

    @Inject
    Repository repository;

    private SwitchCompat editorsChoiceSwitch;
    private SwitchCompat categoriesSwitch;
    private SwitchCompat keywordsSwitch;
    private LinearLayout categoriesLayout;
    private ChipGroup keywordsGroup;
    private EditText keywordInput;

    /** The device shown and edited; replaced by the server's copy after each update. */
    private Device device;
    /** True while a device update is on its way; further changes wait for it. */
    private boolean saving;

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_FEED_FILTER;
    }

    @Override
    public String getTitle() {
        return getString(StringRes.page_title_feed_filter);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_feed_filter;
    }

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // the feed stays empty until the user has seen this page once
        Preferences.putBoolean(StringRes.key_app_learned_feed, true);

        editorsChoiceSwitch = view.findViewById(R.id.swEditorsChoice);
        categoriesSwitch = view.findViewById(R.id.swCategories);
        keywordsSwitch = view.findViewById(R.id.swKeywords);
        categoriesLayout = view.findViewById(R.id.llCategories);
        keywordsGroup = view.findViewById(R.id.cgKeywords);
        keywordInput = view.findViewById(R.id.etKeyword);

        view.findViewById(R.id.bAddKeyword).setOnClickListener(v -> addKeyword());
        keywordInput.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addKeyword();
                return true;
            }
            return false;
        });

        showDevice(loadDevice());

        // The categories come from the cache, refreshed from the server first when stale.
        boolean cached = ContentCache.refreshCategories(FeedTypes.CATEGORY,
                new Callback<CategoryList>(getContext(), StringRes.app_error_categories) {
                    @Override
                    public void onRequestSuccess(CategoryList categories) {
                        if (hasView()) {
                            showCategories();
                        }
                    }

                    @Override
                    protected void onErrorStart(SpiceException exception) {
                        if (hasView()) {
                            showCategories();
                        }
                    }
                });
        if (cached) {
            showCategories();
        }
    }

    @Override
    protected void handleEvent(AppEvent event, Intent intent) {
        if (event == AppEvent.UPDATE_DEVICE) {
            // the device was changed elsewhere, e.g. in the push settings
            if (!saving) {
                showDevice(loadDevice());
            }
        } else {
            super.handleEvent(event, intent);
        }
    }

    /** The stored device; a new one with the push token while none is stored. */
    private static Device loadDevice() {
        Device stored = DeviceDao.getDevice();
        return stored != null ? stored : DeviceDao.currentDevice();
    }

    private void showDevice(Device device) {
        this.device = device;
        if (!hasView()) {
            return;
        }
        bindSwitch(editorsChoiceSwitch, StringRes.key_feed_editors_choice_enabled, FeedTypes.MANUAL_PUSH_ENABLED);
        bindSwitch(categoriesSwitch, StringRes.key_feed_categories_enabled, FeedTypes.TERM_FILTER_ENABLED);
        bindSwitch(keywordsSwitch, StringRes.key_feed_keywords_enabled, FeedTypes.KEYWORD_FILTER_ENABLED);
        showCategories();
        showKeywords();
    }

    /**
     * Shows the feed preference under key; a change stores it, sets the device flag of the same
     * meaning and updates the device.
     */
    private void bindSwitch(SwitchCompat view, final int key, final String flag) {
        view.setOnCheckedChangeListener(null);
        view.setChecked(Preferences.getBoolean(key, FeedTypes.isEnabledByDefault(key)));
        view.setOnCheckedChangeListener((CompoundButton button, boolean checked) -> {
            if (saving) {
                button.setChecked(!checked);
                return;
            }
            Preferences.putBoolean(key, checked);
            device.setFlag(flag, checked);
            saveDevice(0);
        });
    }

    /** One check box per feed category, its children indented below it. */
    private void showCategories() {
        if (!hasView() || device == null) {
            return;
        }
        categoriesLayout.removeAllViews();
        int indent = (int) (24 * getResources().getDisplayMetrics().density);
        for (Category category : ContentCache.getFeedCategories()) {
            addCategoryRow(category, 0);
            for (Category child : category.getChildren()) {
                addCategoryRow(child, indent);
            }
        }
    }

    private void addCategoryRow(final Category category, int indent) {
        CheckBox checkBox = new CheckBox(categoriesLayout.getContext());
        checkBox.setText(category.getName());
        checkBox.setChecked(isFollowed(category.getId()));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = indent;
        checkBox.setOnCheckedChangeListener((CompoundButton button, boolean checked) -> {
            if (saving) {
                button.setChecked(!checked);
                return;
            }
            toggleTerm(category);
            saveDevice(0);
        });
        categoriesLayout.addView(checkBox, params);
    }

    private boolean isFollowed(long categoryId) {
        for (DeviceCategory term : device.getTerms()) {
            if (term.getId() == categoryId) {
                return true;
            }
        }
        return false;
    }

    /** Follows the category, or stops following it. */
    private void toggleTerm(Category category) {
        boolean removed = false;
        for (Iterator<DeviceCategory> it = device.getTerms().iterator(); it.hasNext(); ) {
            if (it.next().getId() == category.getId()) {
                it.remove();
                removed = true;
            }
        }
        if (!removed) {
            device.addTerm(category.getId(), category.getType() != null ? category.getType() : FeedTypes.CATEGORY);
        }
    }

    /** One chip per followed keyword; its icon removes the keyword. */
    private void showKeywords() {
        keywordsGroup.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(keywordsGroup.getContext());
        for (DeviceKeyword keyword : device.getKeywords()) {
            final String text = keyword.getKeyword();
            Chip chip = (Chip) inflater.inflate(R.layout.item_keyword_detail, keywordsGroup, false);
            chip.setText(text);
            chip.setChipBackgroundColorResource(ColorRes.myfeed_keyword_active);
            chip.setCloseIconResource(R.drawable.ic_check_24dp);
            chip.setOnCloseIconClickListener(v -> removeKeyword(text));
            keywordsGroup.addView(chip);
        }
    }

    private void addKeyword() {
        if (saving) {
            return;
        }
        String keyword = keywordInput.getText().toString().trim();
        if (keyword.length() < MIN_KEYWORD_LENGTH) {
            setInputError(keywordInput, StringRes.app_error_keyword_too_short);
            return;
        }
        if (device.hasKeyword(keyword)) {
            setInputError(keywordInput, StringRes.app_error_keyword_already_exists);
            return;
        }
        clearInputErrors(keywordInput);
        device.addKeyword(keyword);
        keywordInput.setText("");
        saveDevice(StringRes.success_add_keyword);
    }

    private void removeKeyword(String keyword) {
        if (saving) {
            return;
        }
        for (Iterator<DeviceKeyword> it = device.getKeywords().iterator(); it.hasNext(); ) {
            if (keyword.equalsIgnoreCase(it.next().getKeyword())) {
                it.remove();
            }
        }
        saveDevice(0);
    }

    /**
     * Registers the edited device with the push server; the feed then shows what it now holds.
     *
     * @param successRes the message shown once the server took the change, 0 for none
     */
    private void saveDevice(final int successRes) {
        saving = true;
        DisposableSingleObserver<Device> observer = new DisposableSingleObserver<Device>() {
            @Override
            public void onSuccess(Device result) {
                saving = false;
                CategoryCounter.update(result);
                showDevice(result);
                if (successRes != 0 && hasView()) {
                    showMessage(successRes);
                }
                refreshFeed();
            }

            @Override
            public void onError(Throwable error) {
                saving = false;
                AppLog.error(error);
                showMessage(StringRes.app_error_default);
                showDevice(loadDevice());
            }
        };
        repository.registerDevice(device)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        getDisposables().add(observer);
    }

    /** Reloads the feed page beside this one, if it is there. */
    private void refreshFeed() {
        Fragment parent = getParentFragment();
        if (parent instanceof PagerMaster) {
            Fragment feed = ((PagerMaster) parent).getPage(Screen.PAGE_FEED);
            if (feed instanceof ScreenFragment) {
                ((ScreenFragment) feed).refreshContent();
            }
        }
    }
}
