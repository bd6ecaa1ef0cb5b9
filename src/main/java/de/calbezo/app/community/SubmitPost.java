/*
 * Base fragment for submitting a post. It holds the title, description and category fields,
 * restores them from Preferences when the view is created and saves them back in onDestroyView.
 * submit validates these fields, lets the subclass check and add its own through
 * validateAndFillBody, then calls createPost; attachSubmitCallbacks lets the subclass extend the
 * result stream. The isSubmitting flag, shared with subclasses, blocks a second submit until
 * finishSubmit clears it, which each early return and the error handler call. The spinner's
 * adapter loads categories into the shared categories list, which onDestroyView and submit then
 * read by spinner position.
 */
package de.calbezo.app.community;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.main.CategoryAdapter;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.bodies.FormField;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.model.BaseCategory;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.base.LayoutCallback;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.InputDialogs;
import de.calbezo.core.ui.util.InputWatcher;

import app.res.R;
import app.res.StringRes;

import java.util.ArrayList;
import java.util.List;
import app.res.values.IdRes;

public abstract class SubmitPost extends ScreenFragment implements View.OnFocusChangeListener, HasAndroidInjector {

    Repository repository;
    /**
     * Returned from androidInjector(), so fragments below this one are injected through it.
     */
    DispatchingAndroidInjector<Object> androidInjector;

    private View progressView;
    private TextInputLayout descriptionLayout;
    private EditText titleField;
    private EditText descriptionField;
    private Spinner categorySpinner;

    /**
     * Package-visible so SubmitDeal's menu action uses the same guard as the submit button.
     */
    boolean isSubmitting;
    /**
     * Category id from the draft; displayCategories selects the matching entry once categories
     * arrive.
     */
    private long savedCategoryId;
    /**
     * Backs the spinner: after each load, index 0 is a placeholder with id 0, followed by the
     * flattened categories.
     */
    private final List<Category> categories = new ArrayList<>();

    protected abstract io.reactivex.Observable<ApiResponse<Post>> attachSubmitCallbacks(io.reactivex.Observable<ApiResponse<Post>> postSingle);

    protected abstract boolean validateAndFillBody(List<FormField> fields);

    protected abstract String getCategoryType();

    protected abstract int getHintResId();

    protected abstract String getPostType();

    protected abstract int getSubmitErrorResId();

    protected abstract void clearErrors();

    private void initCategorySpinner(View view) {
        savedCategoryId = Preferences.getLong(getCategoryKey());

        categorySpinner = view.findViewById(IdRes.sCategories);
        categorySpinner.setAdapter(new SubmitPostCategoryAdapter());
    }

    private class SubmitPostCategoryAdapter extends CategoryAdapter {

        private SubmitPostCategoryAdapter() {
            super(getActivity(), categories, getCategoryType());
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            hideProgress();
        }

        @Override
        public void displayCategories(List<Category> data) {
            List<Category> dataCopy = new ArrayList<>();
            int savedCategoryPosition = -1, i = 0;

            for (Category category : data) {
                dataCopy.add(category);
                if (category.getId() == savedCategoryId) savedCategoryPosition = i;
                i++;

                for (Category subCategory : category.getSubCategories()) {
                    dataCopy.add(subCategory);
                    if (subCategory.getId() == savedCategoryId) savedCategoryPosition = i;
                    i++;
                }
            }

            categories.clear();
            // With no categories, the placeholder shows an error text instead of the select
            // prompt.
            categories.add(new Category(0, AppContext.getResources().getString(dataCopy.isEmpty() ? StringRes.app_error_categories : StringRes.select_category)));
            categories.addAll(dataCopy);

            notifyDataSetChanged();

            // setSelection waits until the spinner has a width; before layout, LayoutCallback runs
            // it once shouldRun returns true.
            if (categorySpinner.getWidth() > 0) {
                categorySpinner.setSelection(savedCategoryPosition + 1);
            } else {
                final int finalSavedCategoryPosition = savedCategoryPosition;
                new LayoutCallback(categorySpinner) {
                    @Override
                    protected boolean shouldRun() {
                        return categorySpinner.getWidth() > 0;
                    }

                    @Override
                    protected void onLayoutReady() {
                        categorySpinner.setSelection(finalSavedCategoryPosition + 1);
                    }
                };
            }

            hideProgress();
        }
    }

    private void initViews(View view) {
        progressView = view.findViewById(IdRes.progress);
        descriptionLayout = view.findViewById(IdRes.tilDescription);
        titleField = view.findViewById(IdRes.etTitle);
        descriptionField = view.findViewById(IdRes.etDescription);

        titleField.addTextChangedListener(new InputWatcher());
        descriptionField.addTextChangedListener(new InputWatcher());
        descriptionField.setOnFocusChangeListener(this);
        // Applies the unfocused hint state once at start, including its delay.
        onFocusChange(descriptionField, false);

        titleField.setText(Preferences.getString(getTitleKey()));
        descriptionField.setText(Preferences.getString(getDescriptionKey()));

        // The button's bottom margin grows by the bottom system inset so the button sits above
        // that area.
        View submitButton = view.findViewById(IdRes.bSubmit);
        submitButton.setOnClickListener(v -> {
            if (!isSubmitting) {
                isSubmitting = true;
                submit();
            }
        });

        ((ViewGroup.MarginLayoutParams) submitButton.getLayoutParams()).bottomMargin += AppContext.getBottomInset(getActivity());
    }

    @Override
    public void onDestroyView() {
        Preferences.put(getTitleKey(), getText(titleField));
        Preferences.put(getDescriptionKey(), getText(descriptionField));
        if (categorySpinner != null && categorySpinner.getSelectedItemPosition() > -1) {
            Preferences.put(getCategoryKey(), categories.get(categorySpinner.getSelectedItemPosition()).getId());
        }
        super.onDestroyView();
    }

    /**
     * Position 0 is the placeholder, so the category returns to unselected; onDestroyView later
     * writes these emptied values over the draft.
     */
    protected void clearForm() {
        titleField.setText("");
        descriptionField.setText("");
        if (categorySpinner != null) {
            categorySpinner.setSelection(0);
        }
    }

    /**
     * Preference keys for the draft; a subclass can override them to keep its own draft.
     */
    protected int getTitleKey() {
        return StringRes.key_submit_title;
    }

    protected int getDescriptionKey() {
        return StringRes.key_submit_description;
    }

    protected int getCategoryKey() {
        return StringRes.key_submit_category;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            descriptionLayout.setHint(AppContext.getResources().getString(StringRes.post_description));
            descriptionField.setHint(AppContext.getResources().getString(getHintResId()));
        } else {
            ScreenFragment.getHandler().postDelayed(() -> {
                if (isAlive()) {
                    descriptionLayout.setHint("");
                    descriptionField.setHint(AppContext.getResources().getString(getHintResId()));
                }
            }, AppContext.getResources().getInteger(android.R.integer.config_shortAnimTime));
        }
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return androidInjector;
    }

    @Override
    public void onAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    protected void onViewCreated(View view) {
        initViews(view);
        if (App.isNot(App.CHINA_GADGETS)) {
            initCategorySpinner(view);
        }
    }

    @Override
    protected int getMenuResId() {
        return -1;
    }

    /**
     * Ends a submit attempt so the button and menu respond again.
     */
    protected final void finishSubmit() {
        isSubmitting = false;
        hideProgress();
    }

    protected final void showProgress() {
        progressView.setVisibility(View.VISIBLE);
    }

    protected final void hideProgress() {
        progressView.setVisibility(View.GONE);
    }

    protected final void submit() {
        // Title and description are checked first; each failure sets an error on its field and
        // releases the flag.
        resetErrors(new TextView[]{titleField, descriptionField});
        clearErrors();

        if (getText(titleField).isEmpty()) {
            setError(titleField, StringRes.app_error_no_title);
            finishSubmit();
            return;
        }

        if (getText(descriptionField).isEmpty()) {
            setError(descriptionField, StringRes.app_error_no_description);
            finishSubmit();
            return;
        }

        List<Long> categoryIds = null;
        // A category is required only in these apps; no selection (categories not loaded yet) or
        // an id below 1 (the placeholder) counts as none. Other apps send null categoryIds.
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            categoryIds = new ArrayList<>();
            BaseCategory category = (Category) categorySpinner.getSelectedItem();
            if (category == null || category.getId() < 1) {
                showMessage(StringRes.app_error_no_category);
                finishSubmit();
                return;
            } else {
                categoryIds.add(category.getId());
            }
        }

        List<FormField> bodyFields = new ArrayList<>();
        if (!validateAndFillBody(bodyFields)) {
            finishSubmit();
            return;
        }

        // Logged-in users, and guests of the other apps, send without an e-mail.
        if (AccountManager.isLoggedIn()) {
            sendPost(null, categoryIds, bodyFields);
        } else if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            // Guests of these apps submit with an e-mail address
            finishSubmit();
            // isSubmitting was just reset, so the send with the stored e-mail or the e-mail dialog
            // callback claims it again for its own send.
            submitWithUser(categoryIds, bodyFields);
        } else {
            sendPost(null, categoryIds, bodyFields);
        }
    }

    private void submitWithUser(List<Long> categoryIds, List<FormField> bodyFields) {
        // Uses the stored e-mail if there is one. Otherwise it asks for one, stores it, tells the
        // activity to refresh the user and sends; if the fragment is no longer alive, nothing is
        // sent.
        String email = AccountManager.getEmail();
        if (!TextUtils.isEmpty(email)) {
            isSubmitting = true;
            sendPost(email, categoryIds, bodyFields);
        } else if (isAlive()) {
            InputDialogs.showEmailDialog(requireActivity(), t -> {
                AccountManager.setEmail(t[0]);
                getScreenActivity().postEvent(AppEvent.UPDATE_USER);
                // Sends only if no other submit is running.
                if (!isSubmitting) {
                    isSubmitting = true;
                    sendPost(t[0], categoryIds, bodyFields);
                }
                return null;
            });
        }
    }

    private void sendPost(String email, List<Long> categoryIds, List<FormField> bodyFields) {
        // guest_email is appended to the caller's list and sent together with the subclass's
        // fields.
        if (email != null) {
            bodyFields.add(new FormField("guest_email", email));
        }

        // The create call runs on io, results arrive on the main thread, and progress shows on
        // subscribe. The subclass's attachSubmitCallbacks handles success, so the subscriber's
        // success handler is empty.
        getDisposables().add(repository.createPost(getText(titleField), getText(descriptionField), getPostType(), bodyFields, categoryIds)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).doOnSubscribe(disposable -> showProgress())
                .compose(this::attachSubmitCallbacks)
                .subscribe(response -> {
                }, e -> {
                    // On failure the flag is released and the stored guest e-mail is cleared, so
                    // the next guest submit asks for it again; the subclass's error text is then
                    // shown.
                    AppLog.error(e);
                    finishSubmit();
                    if (email != null) {
                        AccountManager.setEmail(null);
                    }
                    ImageClickHelper.showToast(requireContext(), getSubmitErrorResId());
                }));
    }
}
