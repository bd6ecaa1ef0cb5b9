/*
 * SwitchCompat that multiplies the text size set by its attributes or style by the app's
 * text-scale preference once, in every constructor.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.SwitchCompat;

import de.calbezo.core.base.Preferences;

public class Switch extends SwitchCompat {

	public Switch(Context context) {
		super(context);
		applyTextScale();
	}

	private void applyTextScale() {
		// Multiplies the current pixel size, so 14 px with scale 1.2 becomes 16.8 px; calling it
		// twice would compound.
		setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * Preferences.getTextScale());
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTextScale();
	}

	public Switch(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTextScale();
	}
}
