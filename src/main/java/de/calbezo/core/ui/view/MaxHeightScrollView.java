/*
 * ScrollView whose height can be capped by a maxHeight layout attribute. The attribute is read
 * once when built from XML, and onMeasure rewrites the parent's height limit before normal
 * measuring.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

import app.res.R;

public class MaxHeightScrollView extends ScrollView {
	/**
	 * Pixels; 0 means no cap and stays 0 for views built in code, as no setter exists.
	 */
	private int maxHeight;

	public MaxHeightScrollView(Context context) {
		super(context);
	}

	private void readAttributes(Context context, AttributeSet attrs) {
		// The layout editor gets no cap.
		if (isInEditMode()) {
			return;
		}

		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightScrollView);
			maxHeight = ta.getDimensionPixelSize(R.styleable.MaxHeightScrollView_maxHeight, 0);
			// TypedArray must be recycled after reading.
			ta.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The mode always becomes AT_MOST, so shorter content still measures smaller; an
		// UNSPECIFIED parent gets maxHeight itself as the limit.
		if (maxHeight > 0) {
			// Keeps the tighter of the parent's limit and maxHeight. With a parent offering exactly
			// 800 px and maxHeight 300, the view measures at most 300 px; offering 200 px, at most 200.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
					? maxHeight : Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		readAttributes(context, attrs);
	}
}
