package de.calbezo.core.ui.view;

import android.view.View;

/**
 * A screen host with a floating action button whose icon and action the shown screen sets.
 */
public interface ActionButton {

    void setActionButtonIcon(int resId);

    void setActionButtonClickListener(View.OnClickListener onClickListener);
}
