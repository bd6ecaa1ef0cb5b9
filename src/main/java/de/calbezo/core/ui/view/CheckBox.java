/*
 * CheckBox that multiplies the text size set by its attributes or style by the app's text-scale
 * preference once, in every constructor.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatCheckBox;

import de.calbezo.core.base.Preferences;

public class CheckBox extends AppCompatCheckBox {

	public CheckBox(Context context) {
		super(context);
		applyTextScale();
	}

	private void applyTextScale() {
		// Skipped in the layout editor, so the preview shows the unscaled size.
		if (isInEditMode()) {
			return;
		}

		// With a 16 px size and scale 1.5 the text becomes 24 px; applying it again would
		// compound.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * Preferences.getTextScale());
	}

	public CheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTextScale();
	}

	public CheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTextScale();
	}

}
