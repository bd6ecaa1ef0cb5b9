/*
 * ImageView that clips its drawn content to a rounded rectangle covering the whole view. The
 * corner radius comes from a layout attribute read in the constructors, and onDraw rebuilds the
 * clip path from the current size before letting the image draw.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import app.res.R;

public class RoundedImageView extends AppCompatImageView {

	private final Path clipPath = new Path();
	private final RectF clipRect = new RectF();
	/**
	 * Pixels; 0, the default when the attribute is absent or the view is built in code, gives
	 * square corners.
	 */
	private float cornerRadius;

	private void readAttributes(Context context, AttributeSet attrs) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// Below API 21 the view is drawn in software, so the clipPath in onDraw works without
			// hardware acceleration.
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		if (attrs != null && !isInEditMode()) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
			cornerRadius = ta.getDimensionPixelSize(R.styleable.RoundedImageView_cornerRadius, 0);
			ta.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Left and top stay 0, so a 100×60 view with radius 8 clips to (0,0)–(100,60) with 8 px
		// corners; rebuilding each draw follows size changes.
		clipRect.right = getWidth();
		clipRect.bottom = getHeight();
		clipPath.reset();
		clipPath.addRoundRect(clipRect, cornerRadius, cornerRadius, Path.Direction.CW);
		// The clip must be set before super.onDraw so the image itself is cut, not anything drawn
		// afterwards.
		canvas.clipPath(clipPath);
		super.onDraw(canvas);
	}

	public RoundedImageView(Context context) {
		super(context);
		readAttributes(context, null);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		readAttributes(context, attrs);
	}

	public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readAttributes(context, attrs);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr);
		readAttributes(context, attrs);
	}
}
