/*
 * Slides a view along one axis by a fraction of its own size to hide it, or back to zero offset to
 * show it. Both methods make the view visible first and set it to GONE at the end of a hide; the
 * vertical one then runs a completion callback.
 */
package de.calbezo.core.ui.util;

import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;

public final class ViewAnimations {

	public static void slideHorizontally(final View target, final boolean hide, float fraction) {
		// A view that was GONE after an earlier hide must be visible to slide back in.
		target.setVisibility(View.VISIBLE);

		ViewPropertyAnimatorCompat animator = ViewCompat.animate(target);
		// With fraction 1 and a 200 px wide view, hiding ends at translationX 200; showing always
		// returns to 0.
		animator.translationX(hide ? fraction * target.getWidth() : 0);
		animator.setListener(new ViewAnimatorListener() {
			@Override
			public void onAnimationEnd(View view) {
				if (hide) {
					target.setVisibility(View.GONE);
				}
			}
		});
		animator.start();
	}

	public static void slideVertically(final View target, final boolean hide, float fraction, final Runnable onComplete) {
		target.setVisibility(View.VISIBLE);

		ViewPropertyAnimatorCompat animator = ViewCompat.animate(target);
		animator.translationY(hide ? fraction * target.getHeight() : 0);
		animator.setListener(new ViewAnimatorListener() {
			@Override
			public void onAnimationEnd(View view) {
				if (hide) {
					target.setVisibility(View.GONE);
				}

				// Runs for both hide and show, also when the animation is cancelled, since
				// ViewAnimatorListener forwards cancel to end; onComplete must not be null.
				onComplete.run();
			}
		});
		animator.start();
	}

}
