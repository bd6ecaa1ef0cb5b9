/*
 * Draws a notification count as white centred text on a filled circle near the top-right of its
 * bounds. setText stores the text, decides visibility and asks for a redraw; draw derives the
 * circle's size and position from the current bounds each time. Texts longer than two characters
 * are shown as "99+" on a slightly larger circle.
 */
package de.calbezo.core.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import de.calbezo.core.base.AppContext;

import androidx.core.content.ContextCompat;

import app.res.R;
import de.calbezo.core.api.ColorRes;

public class BadgeDrawable extends Drawable {
	private Paint circlePaint;
	private Paint textPaint;

	/**
	 * False until setText is first called, so a new badge draws nothing.
	 */
	private boolean visible;

	private Rect textBounds = new Rect();
	private String text = "";

	public BadgeDrawable(Context context) {
		float textSize = AppContext.getResources().getDimension(R.dimen.badge_count_textsize);

		circlePaint = new Paint();
		circlePaint.setColor(ContextCompat.getColor(context.getApplicationContext(), ColorRes.badge_background_color));
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setText(String text) {
		this.text = text;
		// Only the exact text "0" hides the badge; an empty string still draws an empty circle,
		// and null throws here.
		this.visible = !text.equalsIgnoreCase("0");
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		if (!visible) {
			return;
		}

		Rect b = getBounds();

		float width = b.right - b.left;
		float height = b.bottom - b.top;

		// Position the badge in the top-right quadrant of the icon.
		float radius = Math.max(width, height) / 2 / 2;
		// With 48×48 bounds the radius is 48/2/2 = 12, so centerX = 48 − 12 − 1 + 5 = 40 and
		// centerY = 12 − 5 = 7.
		float centerX = (width - radius - 1) + 5;
		float centerY = radius - 5;
		// For 48×48 bounds the circle radius is (int) 17.5 = 17 for up to two characters and (int)
		// 18.5 = 18 for longer texts.
		if (text.length() <= 2) {
			// Draw badge for counts of up to two characters.
			canvas.drawCircle(centerX, centerY, (int) (radius + 5.5), circlePaint);
		} else {
			// Draw a larger badge for longer counts.
			canvas.drawCircle(centerX, centerY, (int) (radius + 6.5), circlePaint);
		}

		// Draw badge count text inside the circle.
		textPaint.getTextBounds(text, 0, text.length(), textBounds);
		float textHeight = textBounds.bottom - textBounds.top;
		// drawText takes a baseline, so moving it down by half the measured text height centres
		// the glyphs vertically on centerY.
		float textY = centerY + (textHeight / 2f);
		if (text.length() > 2) {
			// The real text is measured above but never drawn when longer than two characters;
			// "99+" is drawn in its place.
			canvas.drawText("99+", centerX, textY, textPaint);
		} else {
			canvas.drawText(text, centerX, textY, textPaint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		// Do nothing
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		// Do nothing
	}

	@Override
	public int getOpacity() {
		// 0 is PixelFormat.UNKNOWN.
		return 0;
	}
}
