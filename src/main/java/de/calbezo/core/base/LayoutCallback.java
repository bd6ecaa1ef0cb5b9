/*
 * Runs onLayoutReady once. The constructor registers on the view's tree observer, and the first
 * global layout where shouldRun is true unregisters the listener and calls it. A null view is
 * never registered.
 */
package de.calbezo.core.base;

import android.view.View;
import android.view.ViewTreeObserver;

public abstract class LayoutCallback implements ViewTreeObserver.OnGlobalLayoutListener {

  private final View view;

  public LayoutCallback(View view) {
    this.view = view;
    if (view != null) {
      view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }
  }

  public static void removeListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
    view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
  }

  @Override public void onGlobalLayout() {
    if (shouldRun()) {
      // Removed before the callback so that it cannot fire twice.
      removeListener(view, this);
      onLayoutReady();
    }
  }

  protected boolean shouldRun() {
    return true;
  }

  protected abstract void onLayoutReady();
}
