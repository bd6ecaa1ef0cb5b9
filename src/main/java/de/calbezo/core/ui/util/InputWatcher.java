package de.calbezo.core.ui.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps a form field from starting with blanks or line breaks: they are removed as they are
 * typed or pasted, so the field's text is what gets sent and stored.
 */
public class InputWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        int blanks = 0;
        while (blanks < s.length() && Character.isWhitespace(s.charAt(blanks))) {
            blanks++;
        }
        if (blanks > 0) {
            s.delete(0, blanks);
        }
    }
}
