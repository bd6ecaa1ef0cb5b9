/*
 * Passes every touch on a view it is registered on to a gesture detector that calls back into this
 * same object, so subclasses handle gestures by overriding the SimpleOnGestureListener callbacks.
 */
package de.calbezo.core.ui.util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureListener extends GestureDetector.SimpleOnGestureListener
		implements View.OnTouchListener {

	private final GestureDetector gestureDetector;

	public GestureListener(Context context) {
		gestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		gestureDetector.onTouchEvent(event);
		// Returning false leaves the event unconsumed, so the view's own touch handling still runs
		// after the detector has seen it.
		return false;
	}
}
