/*
 * Stand-in for com.pes.androidmaterialcolorpickerdialog.ColorPicker (material colour picker
 * dialog), which is not served. Only the members the app calls: the (Activity, red, green, blue)
 * constructor, setCallback, and show/dismiss inherited from the dialog. It is a small AlertDialog
 * with a colour preview and one slider per channel; its OK button hands the chosen opaque colour
 * to the callback. Like the library, it does not close itself; the callback decides.
 */
package com.pes.androidmaterialcolorpickerdialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class ColorPicker extends AlertDialog {

    private final int[] channels = new int[3];
    private final TextView[] values = new TextView[3];
    private View preview;
    private ColorPickerCallback callback;

    public ColorPicker(Activity activity, int red, int green, int blue) {
        super(activity);
        channels[0] = clamp(red);
        channels[1] = clamp(green);
        channels[2] = clamp(blue);
        setView(buildContent());
        // The listener is replaced in onCreate so that a click does not dismiss the dialog.
        setButton(BUTTON_POSITIVE, activity.getString(android.R.string.ok), (OnClickListener) null);
    }

    public void setCallback(ColorPickerCallback listener) {
        this.callback = listener;
    }

    /** The colour currently set by the sliders, fully opaque. */
    public int getColor() {
        return Color.rgb(channels[0], channels[1], channels[2]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getButton(BUTTON_POSITIVE).setOnClickListener(v -> {
            if (callback != null) {
                callback.onColorChosen(getColor());
            }
        });
    }

    private View buildContent() {
        int padding = dp(16);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, 0);

        preview = new View(getContext());
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(64)));

        String[] labels = {"R", "G", "B"};
        for (int i = 0; i < channels.length; i++) {
            final int channel = i;
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(0, dp(8), 0, 0);

            TextView label = new TextView(getContext());
            label.setText(labels[i]);
            row.addView(label, new LinearLayout.LayoutParams(dp(24), LinearLayout.LayoutParams.WRAP_CONTENT));

            SeekBar slider = new SeekBar(getContext());
            slider.setMax(255);
            slider.setProgress(channels[i]);
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    channels[channel] = progress;
                    updateViews();
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            row.addView(slider, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));

            values[i] = new TextView(getContext());
            values[i].setGravity(Gravity.END);
            row.addView(values[i], new LinearLayout.LayoutParams(dp(40), LinearLayout.LayoutParams.WRAP_CONTENT));

            root.addView(row);
        }
        updateViews();
        return root;
    }

    private void updateViews() {
        preview.setBackgroundColor(getColor());
        for (int i = 0; i < channels.length; i++) {
            values[i].setText(String.valueOf(channels[i]));
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
