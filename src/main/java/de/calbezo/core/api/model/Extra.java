package de.calbezo.core.api.model;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import de.calbezo.core.base.ImageLoader;

import java.io.Serializable;

/**
 * An extra of a post (MY_TOP_DEALS): a voucher code to copy, or a link with title, subtitle and
 * icon. JSON: type ("VOUCHER" or "LINK"), title, subtitle, url, icon.
 */
public class Extra implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Type {
        /** The title is a coupon code. */
        VOUCHER,
        /** A link to open. */
        LINK
    }

    private Type type;
    private String title;
    private String subtitle;
    private String url;
    private String icon;

    /** The type; a type this client does not know reads as LINK. */
    public Type getType() {
        return type != null ? type : Type.LINK;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getUrl() {
        return url;
    }

    /** Loads the icon into the view, or hides the view when the extra has no icon. */
    public void loadIcon(ImageView imageView) {
        if (TextUtils.isEmpty(icon)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        ImageLoader.load(imageView.getContext(), icon, imageView, null, 0, null);
    }
}
