package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.TypedValue;

import de.calbezo.core.base.Preferences;

/**
 * A text field of a TextInputLayout whose text follows the user's text scale, like the app's
 * buttons and check boxes.
 */
public class TextInputEditText extends com.google.android.material.textfield.TextInputEditText {

    public TextInputEditText(Context context) {
        super(context);
        if (!isInEditMode()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * Preferences.getTextScale());
        }
    }
}
