package de.calbezo.core.ui.util;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * Subclasses implement only b. Here a forwards to it and c does nothing.
 */
public abstract class ViewAnimatorListener implements ViewPropertyAnimatorListener {
	@Override
	public void a(View view) {
		b(view);
	}

	@Override
	public void c(View view) {
	}
}
