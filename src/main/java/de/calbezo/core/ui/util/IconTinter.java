/*
 * Recolours menu icons, image views and plain drawables with a colour resource looked up through
 * AppContext; every path goes through tintDrawable.
 */
package de.calbezo.core.ui.util;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import de.calbezo.core.base.AppContext;

public final class IconTinter {

	public static void tintMenu(Menu menu, int colorRes) {
		for (int i = 0; i < menu.size(); i++) {
			tintMenuItem(menu.getItem(i), colorRes);
		}
	}

	public static void tintMenuItem(MenuItem item, int colorRes) {
		item.setIcon(tintDrawable(item.getIcon(), colorRes));
	}

	public static void tintImageView(ImageView imageView, int colorRes) {
		Drawable drawable = tintDrawable(imageView.getDrawable(), colorRes);

		// ImageView ignores a call that sets the drawable it already holds, and the tinted wrapper
		// can be that same instance, so clearing first forces the new tint to show.
		imageView.setImageDrawable(null);
		imageView.setImageDrawable(drawable);
	}

	public static Drawable tintDrawable(Drawable drawable, int colorRes) {
		if (drawable == null) {
			// An item or view without an icon stays without one.
			return null;
		}

		// Mutating keeps the tint off other drawables loaded from the same resource, which share
		// state until mutated.
		Drawable wrapped = DrawableCompat.wrap(drawable).mutate();
		DrawableCompat.setTint(wrapped, AppContext.getColor(colorRes));
		return wrapped;
	}
}
