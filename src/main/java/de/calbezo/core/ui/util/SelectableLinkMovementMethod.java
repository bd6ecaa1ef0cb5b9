/*
 * Installed on a TextView by attach, the instance watches each touch: ACTION_DOWN records its
 * time, and on ACTION_UP a link under the finger is opened or shared by how long the press lasted,
 * with the event consumed; all other touches go to LinkMovementMethod. Opening falls back to
 * sharing when no app takes the link.
 */
package de.calbezo.core.ui.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Makes the links of a text work while its text stays selectable: a tap on a link opens it, a
 * long press on a link shares it through the given receiver (the link as the intent's data, the
 * label as its text), and a long press elsewhere starts the selection when the text is
 * selectable.
 */
public class SelectableLinkMovementMethod extends LinkMovementMethod {

    private final String label;
    private final Class<? extends BroadcastReceiver> shareReceiver;
    private final Activity activity;
    /**
     * Event time of the latest ACTION_DOWN, read on the next ACTION_UP.
     */
    private long pressStart;

    private SelectableLinkMovementMethod(String label, Class<? extends BroadcastReceiver> shareReceiver, Activity activity) {
        this.label = label;
        this.shareReceiver = shareReceiver;
        this.activity = activity;
    }

    public static void attach(TextView textView, String label, Class<? extends BroadcastReceiver> shareReceiver,
                              Activity activity, boolean selectable) {
        // setTextIsSelectable installs a movement method of its own, so this one is set after it
        // to take its place.
        textView.setTextIsSelectable(selectable);
        textView.setMovementMethod(new SelectableLinkMovementMethod(label, shareReceiver, activity));
        textView.setLinksClickable(true);
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressStart = event.getEventTime();
        }
        if (action == MotionEvent.ACTION_UP) {
            URLSpan link = linkAt(widget, buffer, event);
            if (link != null) {
                // With a long-press timeout of 500 ms, a press held 600 ms shares the link and one
                // of 200 ms opens it.
                boolean longPress = event.getEventTime() - pressStart >= android.view.ViewConfiguration.getLongPressTimeout();
                if (longPress) {
                    share(link.getURL());
                } else {
                    open(link.getURL());
                }
                // Returning here keeps LinkMovementMethod from also clicking the link on the same
                // up event.
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static URLSpan linkAt(TextView widget, Spannable buffer, MotionEvent event) {
        // Touch coordinates become text-layout coordinates by removing the padding and adding the
        // scroll; the layout is null before the view is laid out.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        if (layout == null) {
            return null;
        }
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
        return links.length > 0 ? links[0] : null;
    }

    private void open(String url) {
        if (activity == null) {
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            share(url);
        }
    }

    private void share(String url) {
        if (activity != null && shareReceiver != null) {
            activity.sendBroadcast(new Intent(activity, shareReceiver)
                    .setData(Uri.parse(url))
                    .putExtra(Intent.EXTRA_TEXT, label + url));
        }
    }
}
