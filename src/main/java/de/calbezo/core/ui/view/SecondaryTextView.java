/*
 * Every constructor runs applySecondaryColor after the superclass has applied the layout
 * attributes, setting the theme's textColorSecondary unless the element itself sets
 * android:textColor.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

/**
 * A text in the theme's secondary text colour, unless its layout sets a colour of its own.
 */
public class SecondaryTextView extends TextView {

    public SecondaryTextView(Context context) {
        super(context);
        applySecondaryColor(null);
    }

    public SecondaryTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applySecondaryColor(attrs);
    }

    public SecondaryTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applySecondaryColor(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SecondaryTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applySecondaryColor(attrs);
    }

    private void applySecondaryColor(AttributeSet attrs) {
        // Only a textColor written on the element in the android namespace is seen; one from a
        // style is not, and is replaced by the secondary colour.
        if (attrs != null && attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textColor") != null) {
            return;
        }
        TypedArray a = getContext().getTheme().obtainStyledAttributes(new int[]{android.R.attr.textColorSecondary});
        // A theme without the attribute leaves the colour the superclass set; the array is
        // recycled either way.
        if (a.hasValue(0)) {
            setTextColor(a.getColorStateList(0));
        }
        a.recycle();
    }
}
