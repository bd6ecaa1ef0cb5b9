package de.calbezo.core.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.TooltipCompat;

/**
 * Feedback for taps on image buttons and icons: short messages, the content description as a hint,
 * and a dimmed look while a view is pressed.
 */
public final class ImageClickHelper {

  /** Alpha of a view while it is pressed. */
  private static final float PRESSED_ALPHA = 0.5f;

  private ImageClickHelper() {
  }

  /**
   * Shows a short toast; a null context stands for the app context.
   */
  public static void showToast(Context context, int messageResId) {
    Context ctx = context != null ? context : AppContext.getContext();
    showToast(ctx, ctx.getString(messageResId));
  }

  public static void showToast(Context context, String message) {
    Context ctx = context != null ? context : AppContext.getContext();
    if (!TextUtils.isEmpty(message)) {
      Toast.makeText(ctx, message, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Shows the view's content description as a toast, as a click listener for icons without text.
   */
  public static void showHint(View view) {
    if (!TextUtils.isEmpty(view.getContentDescription())) {
      showToast(view.getContext(), view.getContentDescription().toString());
    }
  }

  /**
   * A long press (or hover) on the view shows its content description as a tooltip.
   */
  public static void setupHint(View view) {
    TooltipCompat.setTooltipText(view, view.getContentDescription());
  }

  /**
   * Dims the view while it is pressed and sets up its hint. Clicks still reach the view's click
   * listener.
   */
  @SuppressLint("ClickableViewAccessibility")
  public static void attach(View view) {
    setupHint(view);
    view.setOnTouchListener((v, event) -> {
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
          v.setAlpha(PRESSED_ALPHA);
          break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
          v.setAlpha(1f);
          break;
        default:
          break;
      }
      return false;
    });
  }
}
