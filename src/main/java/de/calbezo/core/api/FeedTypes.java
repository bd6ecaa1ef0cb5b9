/*
 * Holds the string keys that name feeds, post types, filters and categories, and maps between
 * them. toFeedKey turns a post type into the key of the feed that shows it, and toPostType goes
 * back from a feed key, dropping a numeric suffix first. Several mappings depend on App.is checks,
 * so the same input can give different results in different app builds. The two isEnabledByDefault
 * overloads and getCategoryFilterKey pick filter defaults and string-resource keys from a filter
 * id.
 */
package de.calbezo.core.api;
import app.res.StringRes;

public final class FeedTypes {

    public static final String FEED_FILTER = "feed_filter";
    public static final String SEARCH_PREFIX = "search_";
    public static final String PUSH = "push";
    public static final String CHAT = "chat";
    public static final String COMMENTS = "comments";
    public static final String FIXED_POSTS = "fixed_posts";
    public static final String PUSH_ENABLED = "push_enabled";
    public static final String MANUAL_PUSH_ENABLED = "manual_push_enabled";
    public static final String TERM_FILTER_ENABLED = "term_filter_enabled";
    public static final String KEYWORD_FILTER_ENABLED = "keyword_filter_enabled";
    public static final String POST_TAG = "post_tag";
    public static final String CATEGORY = "category";
    public static final String USER_DEAL_CATEGORY = "userdealcat";
    public static final String ADVICE_CATEGORY = "beratungscat";
    public static final String MAGAZINE_TAG = "magazine_tag";
    public static final String SHOP = "shop";
    public static final String SHOP_TOP = "shop_top";
    public static final String POST_TAG_FILTER = "post_tag";

    public static final String POST_TYPE = "post";
    public static final String TOP_TYPE = "top";
    public static final String BONUS_TYPE = "bonus";
    public static final String FREE_TYPE = "free";
    public static final String COUPON_TYPE = "coupon";
    public static final String MAGAZIN_TYPE = "magazin";
    public static final String GUIDE_TYPE = "guide";
    public static final String RATGEBER_TYPE = "ratgeber";
    public static final String BERATUNG_TYPE = "beratung";
    public static final String USER_DEAL_TYPE = "userdeal";
    public static final String USER_GADGET_TYPE = "usergadget";

    public static final String GLOBAL_POSTS = "global_posts";
    public static final String ALL_POSTS = "all_posts";
    public static final String DEALS = "deals";
    public static final String BONUS_DEALS = "bonus_deals";
    public static final String MY_BONUS_DEALS = "my_bonus_deals";
    public static final String TOP_DEALS = "top_deals";
    public static final String USER_DEALS = "user_deals";
    public static final String FREE_DEALS = "free_deals";
    public static final String COUPONS = "coupons";
    public static final String SHOPS = "shops";
    public static final String TOP_SHOPS = "top_shops";
    public static final String MAGAZINE = "magazine";
    public static final String CONSULTING = "consulting";
    public static final String FAVORITES = "favorites";
    public static final String FEED = "feed";

    /**
     * Null and any unmatched type give GLOBAL_POSTS. Three magazine-like types all give MAGAZINE,
     * and both user deal types give USER_DEALS, so several types share one feed key.
     */
    public static String toFeedKey(String postType) {
        if (postType == null) {
            return GLOBAL_POSTS;
        }
        switch (postType) {
            case POST_TYPE: return ALL_POSTS;
            case TOP_TYPE: return TOP_DEALS;
            case BONUS_TYPE:
                // "bonus" gives MY_BONUS_DEALS when the App.is check passes and BONUS_DEALS
                // otherwise; toPostType maps both back to BONUS_TYPE.
                if (App.is(App.MONSTER_DEALZ)) {
                    return MY_BONUS_DEALS;
                }
                return BONUS_DEALS;
            case FREE_TYPE: return FREE_DEALS;
            case COUPON_TYPE: return COUPONS;
            case MAGAZIN_TYPE:
            case GUIDE_TYPE:
            case RATGEBER_TYPE: return MAGAZINE;
            case BERATUNG_TYPE: return CONSULTING;
            case USER_DEAL_TYPE:
            case USER_GADGET_TYPE: return USER_DEALS;
            default: return GLOBAL_POSTS;
        }
    }

    /**
     * Only USER_DEAL_CATEGORY picks the user-deal resource key. Any other id, null included, gets
     * the general category key, and the equals call on the constant means null cannot throw.
     */
    public static int getCategoryFilterKey(String id) {
        if (FeedTypes.USER_DEAL_CATEGORY.equals(id)) {
            return StringRes.key_filter_user_deal_categories;
        } else {
            return StringRes.key_filter_categories;
        }
    }

    /**
     * True only for MANUAL_PUSH_ENABLED; every other id, null included, is off by default.
     */
    public static boolean isEnabledByDefault(String filterId) {
        return MANUAL_PUSH_ENABLED.equals(filterId);
    }

    /**
     * Null, ALL_POSTS and any unknown key all fall through to POST_TYPE.
     */
    public static String toPostType(String feedKey) {
        if (feedKey != null) {
            // Strip a numeric suffix such as "_12" before mapping
            String typeString = feedKey.replaceFirst("_[0-9]+", "");
            switch (typeString) {
                case ALL_POSTS: break;
                case TOP_DEALS: return TOP_TYPE;
                case BONUS_DEALS:
                case MY_BONUS_DEALS:
                    return BONUS_TYPE;
                case USER_DEALS:
                    return App.is(App.CHINA_GADGETS) ? USER_GADGET_TYPE : USER_DEAL_TYPE;
                case FREE_DEALS: return FREE_TYPE;
                case COUPONS: return COUPON_TYPE;
                // Which magazine type comes back depends on the app checks: GUIDE_TYPE first, then
                // RATGEBER_TYPE, else MAGAZIN_TYPE.
                case MAGAZINE:
                    if (App.is(App.MEIN_BABY_123)) return GUIDE_TYPE;
                    if (App.is(App.CHINA_GADGETS)) return RATGEBER_TYPE;
                    else return MAGAZIN_TYPE;
                case CONSULTING: return BERATUNG_TYPE;
            }
        }
        return POST_TYPE;
    }

    /**
     * True only for the editors' choice key.
     */
    public static boolean isEnabledByDefault(int key) {
        return key == StringRes.key_feed_editors_choice_enabled;
    }
}
