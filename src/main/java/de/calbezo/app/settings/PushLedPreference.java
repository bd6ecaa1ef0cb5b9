/*
 * Stores an LED notification color as a hex string preference and drives it through a switch:
 * turning the switch on opens a color picker, and a chosen color is saved and applied by
 * setChecked(true). Turning it off removes the saved color, so getSavedColor returns the default
 * again. The summary says whether the default or a custom color is used and is drawn in that
 * color, through the summary view cached in onBindView.
 */
package de.calbezo.app.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.pes.androidmaterialcolorpickerdialog.ColorPicker;
import com.pes.androidmaterialcolorpickerdialog.ColorPickerCallback;

import de.calbezo.core.api.ColorRes;
import app.res.StringRes;

import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.preference.SwitchPreference;

/**
 * A switch that is on only while an LED color is chosen; onColorChosen(int) receives the color from the
 * picker.
 */
public class PushLedPreference extends SwitchPreference implements ColorPickerCallback {

    private ColorPicker colorPicker;
    private TextView summaryView;

    public PushLedPreference(Context context) {
        super(context);
    }

    public PushLedPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(21)
    public PushLedPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public PushLedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public static String getSavedColor() {
        return Preferences.getString(StringRes.key_push_led_color, getDefaultColor());
    }

    public static String getDefaultColor() {
        // Builds "#" plus the hex digits of the color int, e.g. 0xFFFF0000 gives "#ffff0000", a
        // form Color.parseColor accepts.
        return "#" + Integer.toHexString(AppContext.getColor(ColorRes.led));
    }

    private void showColorPicker() {
        int defaultColor = Color.parseColor(getSavedColor());
        // Only the red, green and blue parts are passed to the picker; the context must be an
        // Activity or the cast fails.
        colorPicker = new ColorPicker((Activity) getContext(), Color.red(defaultColor),
                Color.green(defaultColor), Color.blue(defaultColor));
        colorPicker.setCallback(this);
        colorPicker.show();
    }

    @Override
    protected boolean callChangeListener(Object newValue) {
        boolean checked = super.callChangeListener(newValue);

        // The picker opens only when the listener accepted the change and the switch is being
        // turned on.
        if (checked && newValue == Boolean.TRUE) {
            showColorPicker();
        }

        return checked;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        summaryView = (TextView) view.findViewById(android.R.id.summary);
        if (isChecked()) {
            summaryView.setTextColor(Color.parseColor(getSavedColor()));
        }
    }

    @Override
    protected void onClick() {
        // A click on a checked switch reopens the picker instead of turning it off.
        if (isChecked()) {
            showColorPicker();
        } else {
            super.onClick();
        }
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);

        if (!checked) {
            Preferences.remove(StringRes.key_push_led_color);
            setSummary(null);
        } else {
            String currentColor = getSavedColor();
            // The summary reads default only when the stored string equals getDefaultColor()
            // exactly; summaryView is null until the first bind, after which onBindView applies
            // the color.
            setSummary(currentColor.equals(getDefaultColor())
                    ? StringRes.settings_push_led_default : StringRes.settings_push_led_custom);
            if (summaryView != null) {
                summaryView.setTextColor(Color.parseColor(currentColor));
            }
        }
    }

    @Override
    public void onColorChosen(int color) {
        String rgb = AppContext.toHexColor(color);
        Action.SETTINGS_PUSH_LED.track(rgb);
        Preferences.putString(StringRes.key_push_led_color, rgb);
        setChecked(true);
        colorPicker.dismiss();
    }
}
