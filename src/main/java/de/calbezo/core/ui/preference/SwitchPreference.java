/*
 * Extends the platform switch preference so that, each time its row is bound, the title and
 * summary sizes are multiplied by the app-wide text scale from Preferences; the constructors only
 * pass through.
 */
package de.calbezo.core.ui.preference;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import de.calbezo.core.base.Preferences;

/**
 * A switch preference whose title and summary follow the user's text scale, like the app's other
 * texts.
 */
public class SwitchPreference extends android.preference.SwitchPreference {

    public SwitchPreference(Context context) {
        super(context);
    }

    public SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SwitchPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        float scale = Preferences.getTextScale();
        for (int id : new int[]{android.R.id.title, android.R.id.summary}) {
            View text = view.findViewById(id);
            // the text size is set once per view, as views are rebound
            if (text instanceof TextView && text.getTag() == null) {
                TextView textView = (TextView) text;
                // getTextSize returns pixels, so the product is set in pixels; for example 14 px
                // at a scale of 1.2 becomes 16.8 px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
                textView.setTag(scale);
            }
        }
    }
}
