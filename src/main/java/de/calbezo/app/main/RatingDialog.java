/*
 * Asks the user to rate the app and records the outcome in Preferences. Rate now, or dismissing
 * with the disable box checked, sets the rated flag. A dismissal without that flag stores the
 * after-dismissal day limit under the max-days key. Each configureDialog call stores the current
 * time as the start time.
 */
package de.calbezo.app.main;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import de.calbezo.core.api.App;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.fragment.BaseDialogFragment;

import app.res.StringRes;
import app.res.R.id;
import app.res.R.layout;
import de.calbezo.core.api.IntegerRes;
import app.res.R.integer;

public class RatingDialog extends BaseDialogFragment {

    @Override
    public String getDialogTag() {
        return "Rating";
    }

    @Override
    protected void onRatingDismissed() {
        // Skipped once the app is marked rated.
        if (!Preferences.getBoolean(StringRes.key_app_is_rated, false)) {
            Action.RATING_DISMISS.track();
            Preferences.put(StringRes.key_app_max_days_without_rating, AppContext.getResources().getInteger(integer.max_days_without_rating_after_dismissal));
        }
    }

    @Override
    protected void bindViews(View view) {
        ((TextView) view.findViewById(id.tvMessage)).setText(
                NetworkUtils.fromHtml(AppContext.getResources().getString(StringRes.rate_dialog_message)));
        CheckBox disableCheckbox = view.findViewById(id.cbDisable);
        view.findViewById(id.bRateNow).setOnClickListener(v -> {
            Action.RATING_GO.track();
            // The rated flag is set even when canOpenAppRating is false and no rating page opens.
            if (canOpenAppRating()) {
                NetworkUtils.openAppRating(getActivity(), true);
            }
            Preferences.put(StringRes.key_app_is_rated, true);
            dismiss();
        });
        view.findViewById(id.bDismiss).setOnClickListener(v -> {
            // The checkbox may be missing from the layout, and only a checked box sets the rated
            // flag, with the same effect as rating.
            if (disableCheckbox != null && disableCheckbox.isChecked()) {
                Action.RATING_DISABLE.track();
                Preferences.put(StringRes.key_app_is_rated, true);
            }
            dismiss();
        });
    }

    @Override
    protected int getLayoutRes() {
        return layout.dialog_fragment_rating;
    }

    @Override
    protected void configureDialog(AlertDialog dialog) {
        if (App.is(App.DEAL_DOCTOR)) {
            // A transparent window, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touches outside the dialog don't close it.
        dialog.setCanceledOnTouchOutside(false);
        // Each call overwrites the stored start time with the current time in milliseconds.
        Preferences.put(StringRes.key_app_rate_start_time, System.currentTimeMillis());
    }

    @Override
    protected int getTitleRes() {
        // 0 is not a valid resource id, so no title resource is given.
        return 0;
    }
}
