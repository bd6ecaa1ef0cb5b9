/*
 * Collects the ids the menus use: four whole menu resources from R.menu (main, post, shop,
 * submit_deal) and the item ids from R.id, all sorted together by name.
 */
package app.res.values;

import app.res.R;

/**
 * The app's menus and their item ids, under the names the code reads. The numbers are the ones aapt gives in R.
 */
public final class MenuRes {

    /**
     * main is an R.menu id to inflate; the menu_ fields below it are R.id values, the kind
     * MenuItem.getItemId returns, so the two kinds must not be swapped.
     */
    public static final int main = R.menu.main;
    /**
     * Each item id equals the R.id field of the same name, so comparing against either one gives
     * the same result.
     */
    public static final int menu_about = R.id.menu_about;
    public static final int menu_account = R.id.menu_account;
    public static final int menu_bonus_deals = R.id.menu_bonus_deals;
    public static final int menu_community = R.id.menu_community;
    public static final int menu_consulting = R.id.menu_consulting;
    public static final int menu_contact = R.id.menu_contact;
    public static final int menu_deals = R.id.menu_deals;
    public static final int menu_facebook = R.id.menu_facebook;
    public static final int menu_favorites = R.id.menu_favorites;
    public static final int menu_feed = R.id.menu_feed;
    public static final int menu_imprint = R.id.menu_imprint;
    public static final int menu_linked_app = R.id.menu_linked_app;
    public static final int menu_linked_site = R.id.menu_linked_site;
    public static final int menu_magazine = R.id.menu_magazine;
    public static final int menu_my_bonus_deals = R.id.menu_my_bonus_deals;
    public static final int menu_privacy = R.id.menu_privacy;
    public static final int menu_push_results = R.id.menu_push_results;
    public static final int menu_push_settings = R.id.menu_push_settings;
    public static final int menu_rate = R.id.menu_rate;
    public static final int menu_settings = R.id.menu_settings;
    public static final int menu_share = R.id.menu_share;
    public static final int menu_shops = R.id.menu_shops;
    public static final int menu_top_deals = R.id.menu_top_deals;
    public static final int menu_user_deals = R.id.menu_user_deals;
    /**
     * post, shop and submit_deal are menu resources again, like main, not item ids.
     */
    public static final int post = R.menu.post;
    public static final int shop = R.menu.shop;
    public static final int submit_deal = R.menu.submit_deal;
}
