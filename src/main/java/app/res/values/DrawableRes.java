/*
 * Gives each drawable the code uses a constant holding the id R assigns under the same name, so
 * callers pass it wherever a drawable resource id is expected, such as ImageView.setImageResource.
 * The fields are kept in alphabetical order by name.
 */
package app.res.values;

import app.res.R;

/**
 * The app's drawables, under the names the code reads. The numbers are the ones aapt gives in R.
 */
public final class DrawableRes {

    /**
     * The three default_thumb fields each name a drawable of their own.
     */
    public static final int default_thumb = R.drawable.default_thumb;
    public static final int default_thumb_avatar_guest = R.drawable.default_thumb_avatar_guest;
    public static final int default_thumb_avatar_user = R.drawable.default_thumb_avatar_user;
    public static final int fixed_post_triangle = R.drawable.fixed_post_triangle;
    public static final int ic_account_circle_24dp = R.drawable.ic_account_circle_24dp;
    /**
     * The black and the white back arrow are separate drawables with separate ids; neither is
     * derived from the other.
     */
    public static final int ic_arrow_back_black_24dp = R.drawable.ic_arrow_back_black_24dp;
    public static final int ic_arrow_back_white_24dp = R.drawable.ic_arrow_back_white_24dp;
    public static final int ic_block_24dp = R.drawable.ic_block_24dp;
    public static final int ic_bonus_deals_24dp = R.drawable.ic_bonus_deals_24dp;
    public static final int ic_expand_less_24dp = R.drawable.ic_expand_less_24dp;
    public static final int ic_expand_more_24dp = R.drawable.ic_expand_more_24dp;
    public static final int ic_favorite_24dp = R.drawable.ic_favorite_24dp;
    public static final int ic_image_add_24dp = R.drawable.ic_image_add_24dp;
    public static final int ic_image_remove_24dp = R.drawable.ic_image_remove_24dp;
    public static final int ic_import_contacts_24dp = R.drawable.ic_import_contacts_24dp;
    public static final int ic_loyalty_24dp = R.drawable.ic_loyalty_24dp;
    /**
     * LinkRouter.bindStatus reads R.drawable.ic_question_answer_24dp directly, so that call and
     * this field name the same drawable; its other icon, ic_check_24dp, has no field here.
     */
    public static final int ic_question_answer_24dp = R.drawable.ic_question_answer_24dp;
    public static final int ic_redeem_24dp = R.drawable.ic_redeem_24dp;
    /**
     * The filled star and the outline star are separate ids.
     */
    public static final int ic_star_24dp = R.drawable.ic_star_24dp;
    public static final int ic_star_outline_24dp = R.drawable.ic_star_outline_24dp;
    public static final int notification_icon = R.drawable.notification_icon;
    public static final int rating_background_rounded = R.drawable.rating_background_rounded;
    public static final int rating_background_rounded_right = R.drawable.rating_background_rounded_right;
    public static final int title = R.drawable.title;
    public static final int top_deal_triangle = R.drawable.top_deal_triangle;
    public static final int user_deal_triangle = R.drawable.user_deal_triangle;
}
