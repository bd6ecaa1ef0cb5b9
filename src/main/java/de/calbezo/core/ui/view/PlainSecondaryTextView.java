/*
 * SecondaryTextView subclass that adds no behaviour; each constructor hands its arguments to the
 * matching parent constructor.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class PlainSecondaryTextView extends SecondaryTextView {
    public PlainSecondaryTextView(Context context) {
        super(context);
    }

    public PlainSecondaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlainSecondaryTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Usable only from API 21, as marked, because the parent call with a style resource needs that
     * level.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PlainSecondaryTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
