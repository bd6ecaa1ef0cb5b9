/*
 * AppCompat text view that changes selection handling. A new touch on a view with selected text
 * first drops the selection, and a selection change with a negative bound selects the whole text
 * when the text is spannable. Other events and selection changes go to the base class unchanged.
 */
package de.calbezo.core.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

public class TextView extends AppCompatTextView {
    public TextView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Acts only on a press-down while a non-empty range is selected; moves and lifts pass
        // straight through.
        if (getSelectionStart() != getSelectionEnd() && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            CharSequence text = getText();

            // Re-setting the text clears the current selection
            setText(null);
            setText(text);
        }
        // The touch is still dispatched after the reset, so links or a new selection can start
        // from the same press.
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // For spannable text of length 12, a change reported as (-1, -1) becomes the selection 0
        // to 12.
        if ((selStart < 0 || selEnd < 0) && getText() instanceof Spannable) {
            // Select the whole text instead of an invalid range
            Selection.setSelection((Spannable) getText(), 0, getText().length());
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
    }
}
