/*
 * Builds alert dialogs with one labelled text field per hint and keeps them open until a validator
 * accepts the trimmed input. showInputDialog lays out the fields, shows the dialog and then
 * replaces the OK and Cancel click handling. The three wrappers put a format check in front of the
 * caller's validator and afterwards adjust the input type or length limit of the fields it
 * returns. Results travel as a SparseIntArray from field index to error string resource, with null
 * meaning every field is valid.
 */
package de.calbezo.core.ui.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.TextInputLayout;

import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.view.TextInputEditText;

import app.res.R;
import app.res.StringRes;

public final class InputDialogs {

	public static void showEmailDialog(final Activity activity,
			final InputValidator validator) {
		// args[0] is the trimmed text of the only field, and the caller's validator only ever
		// receives the lowercased address.
		EditText[] editTexts = showInputDialog(activity, new InputValidator() {
			@Override
			public SparseIntArray validate(String... args) {
				String email = args[0].toLowerCase();
				if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					return validator.validate(email);
				}
				SparseIntArray errors = new SparseIntArray();
				errors.put(0, StringRes.app_error_invalid_email);
				return errors;
			}
		}, StringRes.app_error_empty_email, AppContext.getResources().getString(StringRes.login_email));
		editTexts[0].setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	public static void showUsernameDialog(final Activity activity,
			final InputValidator validator) {
		EditText[] editTexts = showInputDialog(activity, new InputValidator() {
			@Override
			public SparseIntArray validate(String... args) {
				String query = args[0];
				// Trimmed names shorter than 3 characters never reach the caller's validator.
				if (query.length() >= 3) {
					return validator.validate(query);
				}
				SparseIntArray errors = new SparseIntArray();
				errors.put(0, StringRes.app_error_query_too_short);
				return errors;
			}
		}, StringRes.app_error_no_username, AppContext.getResources().getString(StringRes.username));
		// Input is capped at 32 characters while typing, so the validator never sees a longer
		// name.
		editTexts[0].setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
	}

	public static void showUsernameAndEmailDialog(final Activity activity,
			final InputValidator validator) {
		EditText[] editTexts = showInputDialog(activity, new InputValidator() {
			@Override
			public SparseIntArray validate(String... args) {
				String query = args[0];
				String email = args[1].toLowerCase();
				SparseIntArray errors = new SparseIntArray();
				// Both checks always run, so a short name and a bad address show their errors
				// together; the caller's validator is called only when neither fails.
				if (query.length() < 3) {
					errors.put(0, StringRes.app_error_query_too_short);
				}
				if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
					errors.put(1, StringRes.app_error_invalid_email);
				}
				if (errors.size() == 0) {
					return validator.validate(query, email);
				}
				return errors;
			}
		}, StringRes.app_error_no_username_and_email, AppContext.getResources().getString(StringRes.username), AppContext.getResources().getString(StringRes.login_email));
		editTexts[0].setFilters(new InputFilter[] { new InputFilter.LengthFilter(32) });
		editTexts[1].setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
	}

	/**
	 * Shows a dialog with one text input per hint. The positive button only
	 * closes the dialog once the validator returns null; otherwise the returned
	 * errors are shown on the matching inputs.
	 */
	public static EditText[] showInputDialog(final Activity activity,
			final InputValidator inputValidator, int titleResource,
			CharSequence... hintResources) {
		// Placeholder for both buttons; the builder needs a listener for a button to appear, and
		// the real handlers are set after the dialog is shown.
		DialogInterface.OnClickListener closeDialogListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = activity.getResources().getDimensionPixelSize(R.dimen.input_dialog_padding);
		layout.setPadding(padding, padding, padding, 0);

		// Index i of both arrays belongs to hint i, and that index is also the key used in
		// validator error maps.
		final EditText[] editTexts = new EditText[hintResources.length];
		final TextInputLayout[] layouts = new TextInputLayout[hintResources.length];

		for (int i = 0; i < hintResources.length; i++) {
			final TextInputLayout layout2 = new TextInputLayout(activity);
			EditText input = new TextInputEditText(activity);

			layouts[i] = layout2;
			editTexts[i] = input;

			layout2.setHint(hintResources[i]);
			input.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Editing a field removes its error at once, before the next OK press.
					layout2.setError(null);
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});

			layout2.addView(input);
			layout.addView(layout2);
		}

		AlertDialog.Builder builder = DialogUtils.createBuilder(activity, titleResource,
				0);
		builder.setPositiveButton(android.R.string.ok, closeDialogListener);
		builder.setNegativeButton(android.R.string.cancel, closeDialogListener);
		builder.setView(layout);

		final AlertDialog mAlertDialog = DialogUtils
				.showDialog(builder);

		// A View.OnClickListener on the button replaces AlertDialog's built-in handling, which
		// would dismiss the dialog on any click; this button closes it only when validation
		// passes. getButton returns the buttons only once the dialog is shown, hence this order.
		mAlertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String[] params = new String[hintResources.length];

						boolean focusRequested = false;
						for (int i = 0; i < hintResources.length; i++) {
							// Errors from the previous attempt are cleared first, so only fields
							// failing this time stay marked.
							layouts[i].setError(null);
							params[i] = editTexts[i].getText().toString().trim();
						}

						SparseIntArray errors = inputValidator.validate(params);
						// Null means success; an empty map leaves the dialog open with no field
						// marked.
						if (errors == null) {
							mAlertDialog.dismiss();
							// Hides the keyboard on the main thread 100 ms after the dismiss,
							// unlike Cancel, which hides it immediately.
							new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
								@Override
								public void run() {
									AppContext.hideKeyboard(activity);
								}
							}, 100);
						} else {
							for (int i = 0; i < errors.size(); i++) {
								int key = errors.keyAt(i);
								int value = errors.valueAt(i);

								// Every key must be a valid field index; a key at or above the
								// number of hints throws. Keys come out in ascending order.
								TextInputLayout layout = layouts[key];
								layout.setError(activity.getString(value));

								// Only the first error's field gets focus: with errors {1: bad
								// email, 0: short name}, field 0 is focused.
								if (!focusRequested) {
									layout.requestFocus();
									focusRequested = true;
								}
							}
						}
					}
				});

		mAlertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mAlertDialog.dismiss();
						AppContext.hideKeyboard(activity);
					}
				});

		// Returned after the dialog is shown, so callers can still change input type and filters,
		// as the three wrappers do.
		return editTexts;
	}

	public interface InputValidator {
		/**
		 * Validates a list of strings. Returns null if all inputs are valid,
		 * otherwise an SparseIntArray of errors with the following meaning. The
		 * key is the number of the element in the Array that caused the error.
		 * The value is the string resource of the error message.
		 */
		public SparseIntArray validate(String... inputs);
	}

}
