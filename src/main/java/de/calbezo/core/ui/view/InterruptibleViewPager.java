package de.calbezo.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import de.calbezo.core.base.AppLog;

/**
 * This view pager allows to disable and enable user swipes. It also ensures that exceptions thrown while dragging pager elements are logged.
 */
public class InterruptibleViewPager extends ViewPager {

	private boolean swipeLocked;

	/**
	 * Stays locked until unlockSwipe. Touches are then neither intercepted nor used for paging.
	 */
	public void lockSwipe() {
		swipeLocked = true;
	}

	public void unlockSwipe() {
		swipeLocked = false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			// When locked, super is never called. Exceptions from the pager are logged and the
			// event is reported as unhandled, so touch handling goes on.
			return !swipeLocked && super.onInterceptTouchEvent(event);
		} catch (Exception e) {
			AppLog.error(e);
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			// The same lock and logging rules apply to touches the pager already owns.
			return !swipeLocked && super.onTouchEvent(event);
		} catch (Exception e) {
			AppLog.error(e);
			return false;
		}
	}

	public InterruptibleViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InterruptibleViewPager(Context context) {
		super(context);
	}

}
