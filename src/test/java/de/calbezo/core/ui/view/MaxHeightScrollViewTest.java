/*
 * Checks how a scroll view with a 300px maximum height measures 1000px content: under a parent's
 * 200px at-most bound it should take 200, and with no bound from the parent it should stop at its
 * own 300px limit.
 */
package de.calbezo.core.ui.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.res.R;

@RunWith(RobolectricTestRunner.class)
public class MaxHeightScrollViewTest {

    @Test
    public void aParentOfferingLessThanMaxHeightKeepsItsLimit() {
        MaxHeightScrollView view = new MaxHeightScrollView(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(R.attr.maxHeight, "300px").build());
        TextView content = new TextView(RuntimeEnvironment.getApplication());
        // Taller than both bounds, so each measured height comes from a bound rather than from the
        // content.
        content.setHeight(1000);
        view.addView(content);

        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        assertEquals(200, view.getMeasuredHeight());

        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // UNSPECIFIED leaves only the 300px limit against the 1000px content, so 300 is expected.
        assertEquals(300, view.getMeasuredHeight());
    }
}
