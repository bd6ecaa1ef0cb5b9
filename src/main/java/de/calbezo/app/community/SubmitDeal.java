/*
 * Deal-submission form that adds a link, optional prices, an optional expiration date and an
 * optional image to the title, description and category that SubmitPost handles. onViewCreated
 * finds the deal views and restores the draft and any shared link or image. In the three apps that
 * show them, it then wires the expiration controls, and finally the image views. onDestroyView
 * writes the draft back to Preferences. On submit, validateAndFillBody checks the input and
 * appends per-app form fields, and attachSubmitCallbacks chains the image upload after the post is
 * created; imageUri and expirationDate are the state these steps share.
 */
package de.calbezo.app.community;

import android.app.DatePickerDialog;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.bodies.FormField;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.response.ApiResponse;
import de.calbezo.core.api.response.UploadResponse;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.ImageProvider;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.util.DialogUtils;

import app.res.R;
import app.res.StringRes;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.DrawableRes;
import app.res.values.MenuRes;
import app.res.values.DimenRes;

public class SubmitDeal extends SubmitPost {

    /**
     * Prefilled into the link field when no draft link is stored and whenever the form is cleared.
     */
    private static final String DEFAULT_URL_PREFIX = "https://www.";
    /**
     * Used only for the image upload after the post is created; the post itself is created through
     * SubmitPost's repository.
     */
    Repository dealRepository;

    private EditText priceField;
    private EditText priceComparisonField;
    private EditText expirationDateField;
    /**
     * Null means no expiration; when set, the checkbox is checked, the date field shows it, and it
     * is sent as expiration_date.
     */
    private Calendar expirationDate;
    private CheckBox expirationDateCheckBox;
    private View expirationDateLabel;
    private View expirationDateLayout;

    private View removeImageButton;
    private Uri imageUri;
    private ImageView imageView;
    private EditText urlField;

    private void initDealViews(View view) {
        urlField = view.findViewById(IdRes.etUrl);

        // Price, comparison price and expiration views are looked up only in these three apps;
        // elsewhere those fields stay null, and later uses either check for null or run under the
        // same app check.
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            priceField = view.findViewById(IdRes.etPrice);
            priceField.addTextChangedListener(new DecimalInputWatcher(priceField));
            priceField.setText(Preferences.getString(StringRes.key_submit_price));

            priceComparisonField = view.findViewById(IdRes.etPriceComparison);
            priceComparisonField.addTextChangedListener(new DecimalInputWatcher(priceComparisonField));
            priceComparisonField.setText(Preferences.getString(StringRes.key_submit_price_comparison));

            expirationDateLabel = view.findViewById(IdRes.tvExpirationDate);
            expirationDateLayout = view.findViewById(IdRes.tilExpirationDate);
            expirationDateField = view.findViewById(IdRes.etExpirationDate);
            expirationDateCheckBox = view.findViewById(IdRes.cbEnableExpirationDate);
        }

        // The draft image is loaded first; a shared item below may replace it.
        imageUri = NetworkUtils.toUri(Preferences.getString(StringRes.key_submit_image));

        urlField.setText(Preferences.getString(StringRes.key_submit_url, DEFAULT_URL_PREFIX));

        // A shared web link replaces the draft link. Any other shared string is treated as an
        // image location and copied in with importImage; a failed import leaves imageUri null,
        // which drops the draft image as well.
        String url = getSharedImageUrl();
        if (url != null && Patterns.WEB_URL.matcher(url).matches()) {
            // A shared web link (text/plain) is the deal's link, not an image.
            urlField.setText(url);
        } else if (url != null) {
            imageUri = ImageProvider.importImage(NetworkUtils.toUri(url), getActivity());
            if (imageUri == null) {
                DialogUtils.showImageImportError(getScreenActivity());
            }
        }
    }

    /**
     * The checkbox listener is registered before the saved date is restored. expirationDate is set
     * before the box is checked, so the listener sees a date and only refreshes the views instead
     * of opening the picker.
     */
    private void setupExpirationListeners() {
        expirationDateCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked && expirationDate == null) {
                expirationDate = Calendar.getInstance();
                showDatePicker();
            } else if (!isChecked) {
                expirationDate = null;
            }
            updateExpirationViews();
        });

        // onDestroyView stores 0 when no date was set, so only a positive time restores one.
        long expirationTime = Preferences.getLong(StringRes.key_submit_expiration_date);
        if (expirationTime > 0) {
            expirationDate = Calendar.getInstance();
            expirationDate.setTimeInMillis(expirationTime);
            expirationDateCheckBox.setChecked(true);
        }

        // The field never keeps focus; it is driven only by the touch listener below, which opens
        // the picker.
        expirationDateField.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                view.clearFocus();
            }
        });
        expirationDateField.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Checking the box with no date opens the picker through its listener.
                if (!expirationDateCheckBox.isChecked() && expirationDate == null) {
                    expirationDateCheckBox.setChecked(true);
                    return true;
                }
                // Here the box is already checked or a date already exists. The code makes sure
                // both hold and opens the picker directly, because setChecked(true) on an already
                // checked box does not call the listener.
                expirationDateCheckBox.setChecked(true);
                if (expirationDate == null) {
                    expirationDate = Calendar.getInstance();
                }
                showDatePicker();
                return true;
            }
            return false;
        });
    }

    /**
     * Needs a non-null expirationDate, which both callers set beforehand, because the picker's
     * initial year, month and day are read from it. The chosen day is written into it, keeping the
     * time of day, and the views refresh. Cancelling leaves the box checked with the date it
     * already had.
     */
    private void showDatePicker() {
        new DatePickerDialog(
                getActivity(),
                (view, year, month, dayOfMonth) -> {
                    if (expirationDate == null) {
                        expirationDate = Calendar.getInstance();
                    }

                    expirationDate.set(year, month, dayOfMonth);
                    updateExpirationViews();
                },
                expirationDate.get(Calendar.YEAR),
                expirationDate.get(Calendar.MONTH),
                expirationDate.get(Calendar.DATE))
                .show();
    }

    /**
     * Does nothing in apps without the expiration views, which lets clearForm call it in every
     * app. With a date, the label hides and the field shows the formatted date; without one, the
     * label shows and the field layout becomes INVISIBLE, so it keeps its space.
     */
    private void updateExpirationViews() {
        if (expirationDateField != null) {
            expirationDateLabel.setVisibility(expirationDate != null ? View.GONE : View.VISIBLE);
            expirationDateLayout.setVisibility(expirationDate == null ? View.INVISIBLE : View.VISIBLE);
            expirationDateField.setText(expirationDate != null ? DateFormatter.Format.DATE.format(expirationDate.getTime()) : "");
        }
    }

    /**
     * With an image the preview may grow to half the screen height, for example 960 px on a 1920
     * px tall display; without one it is capped at the placeholder dimension. The remove button
     * shows only while an image is set.
     */
    private void updateImagePreview() {
        int maxHeight = imageUri != null
                ? AppContext.getResources().getDisplayMetrics().heightPixels / 2
                : AppContext.getResources().getDimensionPixelSize(DimenRes.attach_image_placeholder_max_height);

        this.imageView.setMaxHeight(maxHeight);
        this.imageView.requestLayout();

        removeImageButton.setVisibility(imageUri != null ? View.VISIBLE : View.GONE);
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.fragment_submit_deal;
    }

    @Override
    protected int getMenuResId() {
        return MenuRes.submit_deal;
    }

    @Override
    public void onDestroyView() {
        // Saves the draft for the next visit: imageUri as a string or null, and the expiration
        // date as epoch milliseconds or 0, which setupExpirationListeners reads as no date.
        Preferences.put(StringRes.key_submit_image, imageUri != null ? imageUri.toString() : null);
        if (urlField != null) Preferences.put(StringRes.key_submit_url, getText(urlField));
        if (priceField != null) Preferences.put(StringRes.key_submit_price, getText(priceField));
        if (priceComparisonField != null) Preferences.put(StringRes.key_submit_price_comparison, getText(priceComparisonField));
        if (expirationDateField != null)
            Preferences.put(StringRes.key_submit_expiration_date, expirationDate != null ? expirationDate.getTimeInMillis() : 0);
        super.onDestroyView();
    }

    @Override
    protected void clearForm() {
        // Resets to the state of a fresh draft: link back to the prefix, prices empty, no image
        // and no expiration date.
        super.clearForm();
        imageUri = null;
        urlField.setText(DEFAULT_URL_PREFIX);
        if (priceField != null) {
            priceField.setText("");
        }

        if (priceComparisonField != null) {
            priceComparisonField.setText("");
        }

        expirationDate = null;
        updateExpirationViews();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // isSubmitting is shared with the submit button in SubmitPost, so taps on either are
        // ignored while a submit runs, until finishSubmit resets it.
        if (item.getItemId() == IdRes.action_submit_deal) {
            if (!isSubmitting) {
                isSubmitting = true;
                submit();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        getToolbar().setTitle(StringRes.deal_submit);
    }

    @Override
    protected int getHintResId() {
        return StringRes.deal_hint;
    }

    /**
     * The preview and the select button both start image selection. Removing the image clears
     * imageUri, shrinks the preview and shows the default thumbnail.
     */
    public void initImageViews(View view) {
        this.imageView = view.findViewById(IdRes.ivImage);
        View selectImageButton = view.findViewById(IdRes.bSelectImage);
        ImageClickHelper.attach(selectImageButton);
        imageView.setOnClickListener(v -> selectImage());
        selectImageButton.setOnClickListener(v -> selectImage());
        this.removeImageButton = view.findViewById(IdRes.bRemoveImage);
        ImageClickHelper.attach(removeImageButton);
        removeImageButton.setOnClickListener(v -> {
            imageUri = null;
            updateImagePreview();
            imageView.setImageResource(DrawableRes.default_thumb);
        });
        // imageUri was set in initDealViews, from the draft or from a shared image, which runs before
        // this.
        if (imageUri != null) {
            onImageSelected(imageUri);
        }
    }

    @Override
    public void onImageSelected(Uri uri) {
        // imageUri is set before updateImagePreview so the preview height and remove button match
        // the new image; the image then loads with the default thumbnail as its placeholder.
        imageUri = uri;
        updateImagePreview();
        new ImageLoader(getActivity(), imageUri, imageView)
                .placeholder(DrawableRes.default_thumb)
                .show();
    }

    @Override
    protected String getPostType() {
        // CHINA_GADGETS posts are sent as usergadget; every other app sends userdeal.
        return App.is(App.CHINA_GADGETS) ? "usergadget" : "userdeal";
    }

    @Override
    protected int getSubmitErrorResId() {
        return StringRes.app_error_deal_submit;
    }

    /**
     * Checks, in order, the link, the image that the three apps require, and a slow connection
     * when an image is set. The first failure shows its error and returns false, which stops
     * SubmitPost.submit; on success the form fields are appended to fields.
     */
    @Override
    protected boolean validateAndFillBody(List<FormField> fields) {
        String url = getText(urlField);
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            setError(urlField, StringRes.app_error_no_link);
            return false;
        }

        if (imageUri == null && App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            showMessage(StringRes.app_error_image_empty);
            return false;
        }

        if (imageUri != null && NetworkUtils.isSlowConnection(getActivity())) {
            showMessage(StringRes.app_error_image_slow_network);
            return false;
        }

        // Prices are typed with a comma as the decimal separator and sent with a dot. A trailing
        // separator is dropped, so "12," becomes "12." and then "12"; an empty field is sent as
        // null.
        String price = (priceField != null ? getText(priceField).replace(',', '.') : null);
        if (TextUtils.isEmpty(price)) {
            price = null;
        } else if (price.indexOf('.') == price.length() - 1) {
            price = price.substring(0, price.length() - 1);
        }

        String priceComparison = priceComparisonField != null ? getText(priceComparisonField).replace(',', '.') : null;
        if (TextUtils.isEmpty(priceComparison)) {
            priceComparison = null;
        } else if (priceComparison.indexOf('.') == priceComparison.length() - 1) {
            priceComparison = priceComparison.substring(0, priceComparison.length() - 1);
        }

        // Sends the chosen day at 00:00:00 local time. This changes expirationDate itself, so a
        // draft saved later keeps the same day.
        if (this.expirationDate != null) {
            this.expirationDate.set(Calendar.HOUR_OF_DAY, 0);
            this.expirationDate.set(Calendar.MINUTE, 0);
            this.expirationDate.set(Calendar.SECOND, 0);
        }

        // Field names depend on the app. The three apps send link, price and comparison price.
        // CHINA_GADGETS sends only the link, as user_gadget_url. The other apps send link and
        // price, where price is null because priceField is never found there.
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            fields.add(new FormField("deal_url", url));
            fields.add(new FormField("price", price));
            fields.add(new FormField("price_comparison", priceComparison));
        } else if (App.is(App.CHINA_GADGETS)) {
            fields.add(new FormField("user_gadget_url", url));
        } else {
            fields.add(new FormField("deal_url", url));
            fields.add(new FormField("price", price));
        }

        if (expirationDate != null) {
            // Produces a date-time with a numeric zone offset such as +0100, formatted with the
            // app locale.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", AppContext.getLocale());
            fields.add(new FormField("expiration_date", format.format(expirationDate.getTime())));
        }

        return true;
    }

    @Override
    protected io.reactivex.Observable<ApiResponse<Post>> attachSubmitCallbacks(io.reactivex.Observable<ApiResponse<Post>> postSingle) {
        // On each path the first step tracks DEAL_SENT and shows a message: the uploading text if
        // an image upload follows, otherwise the success text.
        postSingle = postSingle.doOnNext(response -> {
            Post post = response.getData();
            Action.DEAL_SENT.track(Post.trackingName(post.getId(), post.getTitle()));
            showMessage(imageUri != null ? StringRes.uploading_image : StringRes.success_deal_submit);
        });

        // Without an image, the submit ends however the create call ends: the form is cleared, the
        // flag reset and the screen closed.
        if (imageUri == null) {
            return postSingle.doFinally(() -> {
                clearForm();
                finishSubmit();
                close();
            });
        }

        // With an image, the upload runs on the io scheduler with the token and post id from the
        // create response, and the combiner joins both responses. Messages and cleanup then run on
        // the main thread. doOnTerminate covers both success and error, and doFinally also runs on
        // dispose, so imageUri is cleared however the stream ends.
        return postSingle
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(response -> dealRepository.uploadPostImage(response.getToken(), response.getData().getId(), imageUri), SubmitDealResponseCombiner.INSTANCE)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(response -> showMessage(StringRes.success_deal_submit))
                .doOnError(e -> showMessage(StringRes.app_error_submit_image))
                .doOnTerminate(() -> {
                    clearForm();
                    finishSubmit();
                    close();
                })
                .doFinally(() -> imageUri = null);
    }

    // Keeps the post response once the image upload has finished
    static ApiResponse mergeResponse(ApiResponse response, UploadResponse uploadResponse) throws Exception {
        return response;
    }

    @Override
    public Screen getScreen() {
        return Screen.SUBMIT_DEAL;
    }

    @Override
    protected void onViewCreated(View view) {
        // super finds the shared views and restores title, description and category before the
        // deal views are set up.
        super.onViewCreated(view);
        initDealViews(view);

        // The expiration listeners use views found in initDealViews, so it must run first.
        if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ)) {
            setupExpirationListeners();
        }

        initImageViews(view);
    }

    @Override
    protected void clearErrors() {
        resetErrors(new TextView[]{urlField});
    }

    @Override
    protected String getCategoryType() {
        return "userdealcat";
    }

    @Override
    public String getTitle() {
        return "Submit Deal";
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (imageUri != null && imageView != null) {
            // The preview's max height depends on the screen height
            updateImagePreview();
        }
    }

    /**
     * Keeps at most one comma, used as the decimal separator: a dot becomes a comma, a leading
     * separator is removed, and only the first comma is kept. Setting the text calls this watcher
     * again, but the result no longer meets the rewrite condition, so it stops after one pass. For
     * example "1,2,3" becomes "1,23", ".5" becomes "5" and "3.5" becomes "3,5".
     */
    private class DecimalInputWatcher implements TextWatcher {

        private final EditText editText;

        private DecimalInputWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();

            int dotPosition = text.indexOf('.');
            int commaPosition = text.indexOf(',');

            // Rewrites only when there is a dot, a leading comma or a second comma. A text with a
            // single non-leading comma is left as typed, which also ends the recursion.
            if (dotPosition > -1
                    || commaPosition == 0
                    || commaPosition > -1 && text.substring(commaPosition + 1).indexOf(',') > -1) {

                if (dotPosition == 0 || commaPosition == 0) {
                    text = text.substring(1);
                }

                // Replace dot to comma
                text = text.replace('.', ',');

                // Keep only the first comma
                text = text.replaceFirst(",", "#");
                text = text.replace(",", "");
                text = text.replace('#', ',');

                editText.setText(text);
                // Puts the cursor back at the end after replacing the text.
                editText.setSelection(text.length());
            }
        }
    }
}
