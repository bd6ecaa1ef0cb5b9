package de.calbezo.app.shops;

import app.res.StringRes;

import de.calbezo.app.base.Screen;
import de.calbezo.app.posts.PostsList;

/**
 * The coupons tab of the shops screen (Screen.PAGE_COUPONS, list key "coupons"): the coupon posts
 * with their shop, code conditions and a button that redeems the coupon at the shop. A coupon's
 * details show its shop (Screen.SHOP_DETAILS).
 */
public class CouponsList extends PostsList {

    @Override
    public Screen getScreen() {
        return Screen.PAGE_COUPONS;
    }

    @Override
    public Screen getDetailsScreen() {
        return Screen.SHOP_DETAILS;
    }

    @Override
    protected int getEmptyTitleRes() {
        return StringRes.no_entries;
    }
}
