package app.res.values;

import app.res.R;

/**
 * The app's dimensions, under the names the code reads. The numbers are the ones aapt gives in R.
 */
public final class DimenRes {

    public static final int attach_image_placeholder_max_height = R.dimen.attach_image_placeholder_max_height;
    public static final int bottom_navigation_height = R.dimen.bottom_navigation_height;
    public static final int comments_shadow = R.dimen.comments_shadow;
    public static final int detail_image_min_height_bonus = R.dimen.detail_image_min_height_bonus;
    public static final int header_height = R.dimen.header_height;
    public static final int top_no_section_offset = R.dimen.top_no_section_offset;
}
