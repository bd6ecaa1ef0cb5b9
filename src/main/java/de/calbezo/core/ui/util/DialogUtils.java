package de.calbezo.core.ui.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import app.res.StringRes;

/**
 * Builds and shows the app's dialogs. A dialog is shown only while its activity is alive, so a
 * late callback does not show one over a closed screen.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    private static boolean canShow(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        return context != null;
    }

    /** A builder with a title and a message; 0 leaves either out. */
    public static AlertDialog.Builder createBuilder(Context context, int titleRes, int messageRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (titleRes != 0) {
            builder.setTitle(titleRes);
        }
        if (messageRes != 0) {
            builder.setMessage(messageRes);
        }
        return builder;
    }

    public static AlertDialog.Builder createAlertBuilder(Context context, int titleRes, int messageRes) {
        return createBuilder(context, titleRes, messageRes);
    }

    public static AlertDialog.Builder createMessage(Context context, int titleRes, int messageRes) {
        return createBuilder(context, titleRes, messageRes);
    }

    /** Shows the dialog of a builder; null when its activity is gone. */
    public static AlertDialog showDialog(AlertDialog.Builder builder) {
        if (!canShow(builder.getContext())) {
            return null;
        }
        return builder.show();
    }

    public static AlertDialog show(AlertDialog.Builder builder) {
        return showDialog(builder);
    }

    /** A progress dialog with a message; it cannot be cancelled. */
    public static Dialog showProgress(Context context, int messageRes) {
        return showProgress(context, context.getString(messageRes), false);
    }

    public static ProgressDialog showProgress(Context context, String message, boolean cancelable) {
        if (!canShow(context)) {
            return null;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        return dialog;
    }

    /**
     * Closes a dialog that still shows. Returns false for a dialog that is gone already, so the
     * caller knows the user left.
     */
    public static boolean dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return false;
        }
        try {
            dialog.dismiss();
            return true;
        } catch (IllegalArgumentException windowGone) {
            return false;
        }
    }

    public static void dismissProgress(Dialog dialog) {
        dismiss(dialog);
    }

    /** Tells the user a newer version exists, with a button to its store page. */
    public static void showUpdateDialog(final Context context, String version) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(StringRes.please_update_app)
                .setMessage(version)
                .setNegativeButton(StringRes.update_later, null)
                .setPositiveButton(StringRes.update_now, (dialog, which) -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName()));
                    if (intent.resolveActivity(context.getPackageManager()) == null) {
                        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                    }
                    context.startActivity(intent);
                });
        showDialog(builder);
    }

    /** A message with an OK button. */
    public static void showMessage(Context context, String message) {
        showDialog(new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null));
    }

    /** Tells the user that what another app shared could not be taken. */
    public static void showShareError(Context context) {
        showDialog(createMessage(context, StringRes.app_error_default, StringRes.app_error_sharing)
                .setPositiveButton(android.R.string.ok, null));
    }

    /** Tells the user that the chosen image could not be read. */
    public static void showImageImportError(Activity activity) {
        showDialog(createMessage(activity, StringRes.app_error_default, StringRes.app_error_image_try_different_source)
                .setPositiveButton(android.R.string.ok, null));
    }
}
