package de.calbezo.core.ui.util;

import android.view.View;

import androidx.core.view.ViewPropertyAnimatorListener;

/**
 * Subclasses implement only onAnimationEnd. Here onAnimationCancel forwards to it and onAnimationStart does nothing.
 */
public abstract class ViewAnimatorListener implements ViewPropertyAnimatorListener {
	@Override
	public void onAnimationCancel(View view) {
		onAnimationEnd(view);
	}

	@Override
	public void onAnimationStart(View view) {
	}
}
