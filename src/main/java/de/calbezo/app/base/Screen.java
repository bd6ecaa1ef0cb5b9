/*
 * Enumerates the app's full-screen destinations, and create builds a new fragment for each one.
 * Some constants choose their fragment class by the running app through App.is. Several constants
 * share one class: COMMENTS and COMMUNITY both build CommunityPage, and four list pages build
 * PostsList. A screen travels in an intent as its ordinal under "screen", optionally with an
 * origin point, and createDialog is not supported here. BottomTab.getInitialPage and
 * DrawerItem.getScreen resolve to these constants.
 */
package de.calbezo.app.base;

import android.content.Intent;
import android.graphics.Point;

import de.calbezo.app.account.Account;
import de.calbezo.app.community.AllCommentsList;
import de.calbezo.app.community.CommunityPage;
import de.calbezo.app.community.ConsultingPage;
import de.calbezo.app.community.Profile;
import de.calbezo.app.community.SubmitConsultationPage;
import de.calbezo.app.community.SubmitDeal;
import de.calbezo.app.community.chat.SocketChat;
import de.calbezo.app.details.BonusDealDetailPage;
import de.calbezo.app.details.ConsultationDetailPage;
import de.calbezo.app.details.DealDetailPage;
import de.calbezo.app.details.MyBonusDealDetailPage;
import de.calbezo.app.details.MyBonusDealDetailPager;
import de.calbezo.app.details.PlaceholderPage;
import de.calbezo.app.details.PostDetails;
import de.calbezo.app.details.PostExtrasPage;
import de.calbezo.app.details.ShopDetailPage;
import de.calbezo.app.details.ShopDetailPager;
import de.calbezo.app.details.TopDealPage;
import de.calbezo.app.main.OnboardingFragment;
import de.calbezo.app.posts.BonusDealsList;
import de.calbezo.app.posts.BonusDealsPagerPosts;
import de.calbezo.app.posts.CategorizedPostList;
import de.calbezo.app.posts.DealsListPosts;
import de.calbezo.app.posts.FavoriteAndTopDealsList;
import de.calbezo.app.posts.FavoritesPagerPosts;
import de.calbezo.app.posts.FeedFilter;
import de.calbezo.app.posts.FeedPagerPosts;
import de.calbezo.app.posts.FeedPostsList;
import de.calbezo.app.posts.HotPostsList;
import de.calbezo.app.posts.MagazinePagerPosts;
import de.calbezo.app.posts.MyBonusDealsList;
import de.calbezo.app.posts.PostsList;
import de.calbezo.app.posts.PushResultsList;
import de.calbezo.app.posts.SearchResultsPosts;
import de.calbezo.app.posts.SpinnerCategorizedPostsList;
import de.calbezo.app.posts.UserDealsCategorizedPosts;
import de.calbezo.app.posts.UserDealsSpinnerPosts;
import de.calbezo.app.settings.CategoryBlocker;
import de.calbezo.app.settings.CategoryFilter;
import de.calbezo.app.settings.TagFilter;
import de.calbezo.app.shops.CouponsList;
import de.calbezo.app.shops.ShopsList;
import de.calbezo.app.shops.ShopsScreen;
import de.calbezo.core.api.App;
import de.calbezo.core.ui.base.IScreen;
import de.calbezo.core.ui.fragment.BaseDialogFragment;
import de.calbezo.core.ui.fragment.BlankFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;

import app.res.pages.AboutPage;
import app.res.pages.BonusDealsHelpPage;
import app.res.pages.FacebookPage;
import app.res.pages.ImprintPage;
import app.res.pages.LinkedSitePage;
import app.res.pages.PrivacyPolicyPage;

/**
 * Declaration order sets the ordinal that toIntent writes, so inserting or moving a constant
 * changes which screen an existing intent value names.
 */
public enum Screen implements IScreen {
    /**
     * DrawerItem.getScreen looks constants up by name, so names such as DEALS, SHOPS and FAVORITES
     * must match the drawer items.
     */
    DEALS,
    SHOPS,
    MAGAZINE,
    FAVORITES,
    FEED,

    LINKED_SITE,
    COMMUNITY,
    COMMENTS,
    BONUS_DEALS,

    ACCOUNT,
    FACEBOOK,
    ABOUT,
    IMPRINT,
    PRIVACY_POLICY,
    BONUS_DEALS_HELP,
    PROFILE,

    BLANK,
    SEARCH_RESULTS,
    PUSH_RESULTS,
    POST_DETAILS,
    SHOP_DETAILS,
    MY_BONUS_DEAL_DETAILS,

    PAGE_DEAL,
    PAGE_BONUS_DEAL,
    PAGE_MY_BONUS_DEAL,
    PAGE_CONSULTATION,
    PAGE_SHOP,

    SUBMIT_DEAL,
    SUBMIT_CONSULTATION,

    CATEGORY_BLOCKER,
    CATEGORY_FILTER,
    TAG_FILTER,

    PAGE_CATEGORIZED_DEALS,
    /**
     * BottomTab.DEALS opens this page, which getInitialPage turns into PAGE_CATEGORIZED_DEALS in
     * DEAL_DOCTOR and CHINA_GADGETS.
     */
    PAGE_DEALS,
    PAGE_BONUS_DEALS,
    PAGE_MY_BONUS_DEALS,
    PAGE_TOP_DEALS,
    PAGE_USER_DEALS,
    PAGE_FREE_DEALS,
    PAGE_FAVORITES,
    PAGE_MAGAZINE,
    PAGE_COUPONS,
    PAGE_SHOPS,
    PAGE_CONSULTING,
    PAGE_FEED,
    PAGE_FEED_FILTER,
    PAGE_SOCKET_CHAT,
    PAGE_COMMENTS,
    PAGE_TOP_DEAL,
    PAGE_PLACEHOLDER,
    PAGE_ONBOARDING;

    @Override
    public ScreenFragment create() {
        // Each call returns a new fragment. Every constant has a case, so the Error default is
        // reached only by a constant added without one.
        switch (this) {
            case DEALS:
                return new DealsListPosts();
            case BONUS_DEALS:
                return new BonusDealsPagerPosts();
            case MAGAZINE:
                return new MagazinePagerPosts();
            case FAVORITES:
                return new FavoritesPagerPosts();
            case FEED:
                return new FeedPagerPosts();
            case SHOPS:
                return new ShopsScreen();
            case LINKED_SITE:
                return new LinkedSitePage();
            case COMMUNITY:
                return new CommunityPage();
            // COMMENTS builds the same class as COMMUNITY, not the AllCommentsList that
            // PAGE_COMMENTS uses.
            case COMMENTS:
                return new CommunityPage();
            case ACCOUNT:
                return new Account();
            case PROFILE:
                return new Profile();
            case FACEBOOK:
                return new FacebookPage();
            case ABOUT:
                return new AboutPage();
            case IMPRINT:
                return new ImprintPage();
            case PRIVACY_POLICY:
                return new PrivacyPolicyPage();
            case PAGE_ONBOARDING:
                return new OnboardingFragment();
            case BONUS_DEALS_HELP:
                return new BonusDealsHelpPage();
            case BLANK:
                return new BlankFragment();
            case SEARCH_RESULTS:
                return new SearchResultsPosts();
            case PUSH_RESULTS:
                return new PushResultsList();
            case POST_DETAILS:
                return new PostDetails();
            case SHOP_DETAILS:
                return new ShopDetailPager();
            case MY_BONUS_DEAL_DETAILS:
                return new MyBonusDealDetailPager();
            // MY_TOP_DEALS shows a PostExtrasPage for a deal, and every other app shows a
            // DealDetailPage.
            case PAGE_DEAL:
                return App.is(App.MY_TOP_DEALS)
                        ? new PostExtrasPage()
                        : new DealDetailPage();
            case PAGE_BONUS_DEAL:
                return new BonusDealDetailPage();
            case PAGE_MY_BONUS_DEAL:
                return new MyBonusDealDetailPage();
            case PAGE_CONSULTATION:
                return new ConsultationDetailPage();
            case PAGE_SHOP:
                return new ShopDetailPage();
            case SUBMIT_DEAL:
                return new SubmitDeal();
            case SUBMIT_CONSULTATION:
                return new SubmitConsultationPage();
            case CATEGORY_BLOCKER:
                return new CategoryBlocker();
            case CATEGORY_FILTER:
                return new CategoryFilter();
            case TAG_FILTER:
                return new TagFilter();
            case PAGE_TOP_DEAL:
                return new TopDealPage();
            // The three listed apps get CategorizedPostList; other apps, such as MY_TOP_DEALS and
            // MEIN_BABY_123, get the spinner variant.
            case PAGE_CATEGORIZED_DEALS:
                return App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ)
                        ? new CategorizedPostList()
                        : new SpinnerCategorizedPostsList();
            // Four pages share one class, so create alone does not tell them apart.
            case PAGE_DEALS:
            case PAGE_TOP_DEALS:
            case PAGE_FREE_DEALS:
            case PAGE_MAGAZINE:
                return new PostsList();
            // Only DEAL_DOCTOR gets the categorized variant; every other app gets the spinner one.
            case PAGE_USER_DEALS:
                return App.is(App.DEAL_DOCTOR)
                        ? new UserDealsCategorizedPosts()
                        : new UserDealsSpinnerPosts();
            // Four apps list favorites with FavoriteAndTopDealsList; the rest, CHINA_GADGETS among
            // them, get HotPostsList.
            case PAGE_FAVORITES:
                return App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ, App.MEIN_BABY_123)
                        ? new FavoriteAndTopDealsList()
                        : new HotPostsList();
            case PAGE_BONUS_DEALS:
                return new BonusDealsList();
            case PAGE_MY_BONUS_DEALS:
                return new MyBonusDealsList();
            case PAGE_CONSULTING:
                return new ConsultingPage();
            case PAGE_COUPONS:
                return new CouponsList();
            case PAGE_SHOPS:
                return new ShopsList();
            case PAGE_SOCKET_CHAT:
                return new SocketChat();
            case PAGE_COMMENTS:
                return new AllCommentsList();
            case PAGE_FEED:
                return new FeedPostsList();
            case PAGE_FEED_FILTER:
                return new FeedFilter();
            case PAGE_PLACEHOLDER:
                return new PlaceholderPage();
            default:
                throw new Error();
        }
    }

    @Override
    public BaseDialogFragment createDialog() {
        // Full-screen entries have no dialog form; callers must use create.
        throw new UnsupportedOperationException();
    }

    @Override
    public Intent toIntent() {
        // This is the same "screen" key that DialogScreen.toIntent uses, so the ordinal alone does
        // not show which enum wrote it.
        return new Intent().putExtra("screen", ordinal());
    }

    /**
     * A null origin gives the plain intent. Otherwise its x and y are added; for example, the
     * point (120, 480) adds origin_x=120 and origin_y=480.
     */
    public Intent toIntent(Point origin) {
        return origin != null
                ? toIntent().putExtra("origin_x", origin.x).putExtra("origin_y", origin.y)
                : toIntent();
    }
}
