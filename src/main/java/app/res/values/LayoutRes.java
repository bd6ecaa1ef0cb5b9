/*
 * Maps the layout names the code reads to the layout ids in R, one constant per layout, for use
 * wherever a layout resource id is expected. The fields are kept in alphabetical order, so the
 * activity_, fragment_ and item_ names each sit together. Not every layout is listed:
 * WebPageFragment and ContentPage return R.layout.fragment_web_page and
 * R.layout.fragment_content_page straight from R.
 */
package app.res.values;

import app.res.R;

/**
 * The app's layouts, under the names the code reads. The numbers are the ones aapt gives in R.
 */
public final class LayoutRes {

    /**
     * Renaming a layout resource renames its R field, and every line here that reads that field
     * stops compiling until it is changed to match.
     */
    public static final int activity_category_filter = R.layout.activity_category_filter;
    public static final int activity_detail_full_screen = R.layout.activity_detail_full_screen;
    public static final int activity_main = R.layout.activity_main;
    public static final int activity_post_comments = R.layout.activity_post_comments;
    public static final int activity_post_detail = R.layout.activity_post_detail;
    public static final int activity_shop_detail = R.layout.activity_shop_detail;
    public static final int fragment_bonus_deal_detail_page = R.layout.fragment_bonus_deal_detail_page;
    public static final int fragment_comments_list = R.layout.fragment_comments_list;
    public static final int fragment_consultation_detail_page = R.layout.fragment_consultation_detail_page;
    public static final int fragment_deal_detail_page = R.layout.fragment_deal_detail_page;
    public static final int fragment_placeholder_page = R.layout.fragment_placeholder_page;
    public static final int fragment_shop_detail_page = R.layout.fragment_shop_detail_page;
    public static final int fragment_shops_list = R.layout.fragment_shops_list;
    public static final int fragment_submit_deal = R.layout.fragment_submit_deal;
    public static final int fragment_top_deal_page = R.layout.fragment_top_deal_page;
    public static final int item_action_button = R.layout.item_action_button;
    /**
     * Each _grid layout, like item_article_grid, is a separate layout with an id of its own, not a
     * variant derived from the base layout.
     */
    public static final int item_article = R.layout.item_article;
    public static final int item_article_grid = R.layout.item_article_grid;
    public static final int item_blank = R.layout.item_blank;
    public static final int item_bonus_deal = R.layout.item_bonus_deal;
    public static final int item_bonus_deal_grid = R.layout.item_bonus_deal_grid;
    /**
     * The category blocker and the category filter layouts each come as a leaf and a root layout,
     * four ids in all.
     */
    public static final int item_category_blocker_leaf = R.layout.item_category_blocker_leaf;
    public static final int item_category_blocker_root = R.layout.item_category_blocker_root;
    public static final int item_category_filter_leaf = R.layout.item_category_filter_leaf;
    public static final int item_category_filter_root = R.layout.item_category_filter_root;
    /**
     * Seven item_comment layouts follow, from item_comment to item_comment_with_source_and_parent;
     * each has its own id, so whatever picks one must name the exact combination.
     */
    public static final int item_comment = R.layout.item_comment;
    public static final int item_comment_image = R.layout.item_comment_image;
    public static final int item_comment_with_answers = R.layout.item_comment_with_answers;
    public static final int item_comment_with_parent = R.layout.item_comment_with_parent;
    public static final int item_comment_with_source = R.layout.item_comment_with_source;
    public static final int item_comment_with_source_and_answers = R.layout.item_comment_with_source_and_answers;
    public static final int item_comment_with_source_and_parent = R.layout.item_comment_with_source_and_parent;
    public static final int item_consultation = R.layout.item_consultation;
    public static final int item_coupon = R.layout.item_coupon;
    public static final int item_coupon_grid = R.layout.item_coupon_grid;
    public static final int item_deal = R.layout.item_deal;
    public static final int item_deal_grid = R.layout.item_deal_grid;
    public static final int item_deal_rated = R.layout.item_deal_rated;
    public static final int item_deal_rated_grid = R.layout.item_deal_rated_grid;
    /**
     * item_empty and item_empty_comments are two distinct layouts.
     */
    public static final int item_empty = R.layout.item_empty;
    public static final int item_empty_comments = R.layout.item_empty_comments;
    public static final int item_extra = R.layout.item_extra;
    public static final int item_shop = R.layout.item_shop;
    public static final int item_shop_grid = R.layout.item_shop_grid;
    public static final int item_simple = R.layout.item_simple;
    /**
     * item_voucher is the last field; a new layout name that sorts after it goes below it.
     */
    public static final int item_voucher = R.layout.item_voucher;
}
