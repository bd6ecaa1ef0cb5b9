/*
 * Button that multiplies the text size set by its attributes or style by the app's text-scale
 * preference once, in every constructor.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatButton;

import de.calbezo.core.base.Preferences;

public class Button extends AppCompatButton {

	public Button(Context context) {
		super(context);
		applyTextScale();
	}

	public Button(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTextScale();
	}

	public Button(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTextScale();
	}

	private void applyTextScale() {
		if (isInEditMode()) {
			// Skipped in the layout editor, so the preview shows the unscaled size.
			return;
		}

		// Multiplies the current pixel size, so a 14 px text with scale 1.2 becomes 16.8 px;
		// calling it again would scale twice.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * Preferences.getTextScale());
	}

}
