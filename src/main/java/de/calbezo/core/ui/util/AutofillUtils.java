package de.calbezo.core.ui.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.autofill.AutofillManager;

/**
 * Access to the platform's autofill service, which exists from API 26.
 */
public final class AutofillUtils {

    private AutofillUtils() {
    }

    public static boolean isSupported(Context context) {
        return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    /** The autofill service, or null where there is none. */
    @TargetApi(Build.VERSION_CODES.O)
    public static AutofillManager getAutofillManager(Context context) {
        return isSupported(context) ? context.getSystemService(AutofillManager.class) : null;
    }
}
