/*
 * Shows a paged feed of posts in a RecyclerView fragment, choosing the request, row layout, holder
 * and section decoration from the feed key and from which app is running. load picks the page to
 * ask for and builds an RxJava request through the injected Repository. subscribePosts then passes
 * the result to a PostPaginationCallback, which writes it into ContentCache, and addItems puts the
 * rows on screen. getItemViewType types each row, getLayoutRes and createViewHolder turn that type
 * into a layout and a holder from the BasePostHolder chain, and each holder's bind calls super
 * first so every level fills its own views. The per-feed flags set in readPreferences and the
 * cached push-post ids are shared by holders, decorations and requests.
 */
package de.calbezo.app.posts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.res.R;
import de.calbezo.core.api.ColorRes;
import de.calbezo.core.api.IntegerRes;
import app.res.StringRes;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import dagger.android.support.AndroidSupportInjection;

import javax.inject.Inject;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.PaginationCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.app.details.RatingUi;
import de.calbezo.core.api.App;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.paging.PageMath;
import de.calbezo.core.api.model.BaseCategory;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Images;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.Doubles;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.PriceFormat;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.util.IconTinter;
import de.calbezo.core.ui.view.ActionPopupMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.DrawableRes;
import app.res.values.DimenRes;

/**
 * A list of posts.
 */
public class PostsList extends PaginatedListMaster<Post> implements HasAndroidInjector {

    /**
     * View type ids returned by getItemViewType. 0 is the plain deal row, and VIEW_TYPE_EXTRA from
     * the base class marks null items. Any id added here must also be handled in both getLayoutRes
     * and createViewHolder, or its rows get layout 0 and a null holder.
     */
    private static final int VIEW_TYPE_RATED_DEAL = 1;
    private static final int VIEW_TYPE_CONSULTATION = 2;
    private static final int VIEW_TYPE_ARTICLE = 3;
    private static final int VIEW_TYPE_BONUS_DEAL = 4;
    private static final int VIEW_TYPE_COUPON = 5;

    /**
     * Per-feed switches computed in readPreferences from the preferences, the feed key and the
     * running app. Holders read them in their constructors and bind methods, and the decorations
     * read them while drawing, so their values last until readPreferences runs again.
     */
    private boolean gridMode;
    private boolean userDealsEnabled;
    private boolean magazineMode;
    private boolean flagsEnabled;
    private boolean searchMode;

    /**
     * Field-injected by AndroidSupportInjection in injectAndAttach, and null until then. The
     * requests, rating rows and magazine rows all depend on injection having run first.
     */
    @Inject
    Repository repository;
    @Inject
    RatingUi ratingUi;
    @Inject
    Meta meta;
    /**
     * Returned by androidInjector so that objects attached under this fragment can be injected
     * through it.
     */
    @Inject
    DispatchingAndroidInjector<Object> injector;

    /**
     * Rebuilt from the feed key each time getCategoryIds is called, and again when a background
     * category fetch finishes.
     */
    private List<String> categoryIds;
    /**
     * Ids from ContentCache's push list, loaded on an initial load and whenever cached items are
     * read. DealPostHolder shows the push flag only for posts whose id is in this list, and a null
     * list shows none.
     */
    private List<Long> latestPostIds;

    @Override
    protected boolean hasFooter() {
        return true;
    }

    @Override
    protected boolean isGridMode() {
        return gridMode;
    }

    /**
     * A feed key that ends in digits names one category: for "cat42" the regex matches and
     * replaceFirst strips the first run of non-digits, leaving the single id "42". Any other key
     * gets the id list that DeviceDao maps to it.
     */
    private void updateCategoryIds() {
        // a feed key ending in digits names a single category
        if (super.getFeedKey().matches(".*?[0-9]+")) {
            categoryIds = new ArrayList<>();
            categoryIds.add(super.getFeedKey().replaceFirst("[^0-9]+", ""));
        } else {
            categoryIds = DeviceDao.categoryIdsFor(super.getFeedKey());
        }
    }

    /**
     * Recomputes before returning, so every request uses ids for the current feed key and for
     * category data that is as fresh as the last finished fetch.
     */
    protected final List<String> getCategoryIds() {
        updateCategoryIds();
        return categoryIds;
    }

    /**
     * Snapshot of the push post ids. DealPostHolder.bind checks each post against it, so it must
     * be reloaded before rows are bound to show current push flags.
     */
    protected final void loadLatestPostIds() {
        latestPostIds = ContentCache.getPushNewPostIds();
    }

    /**
     * A stale category type starts a background fetch, and the fetch updates categoryIds only when
     * it ends; the return value does not wait for it.
     */
    @Override
    protected boolean needsReload() {
        if (ContentCache.needsCategoryRefresh(DeviceDao.categoryTypeFor(getFeedKey()))) {
            fetchCategories(new CompletionCallback() {
                @Override
                public void onComplete() {
                    updateCategoryIds();
                }
            });
        }
        // A reload is needed when the base class asks for one, or when the cache store has no post
        // list under this feed key at all.
        return super.needsReload() || !ContentCache.getStore().posts.containsKey(getFeedKey());
    }

    /**
     * Push ids are refreshed first, so rows restored from the cache already show push flags
     * against current data.
     */
    @Override
    public List<Post> getCachedItems() {
        loadLatestPostIds();
        return ContentCache.getPosts(getFeedKey());
    }

    /**
     * For the apps in the check the header is 32 dp tall in grid mode and 28 dp in list mode,
     * converted with the screen density and truncated by the cast. At density 2.0 in list mode
     * that gives 56 px.
     */
    @Override
    protected int getSectionHeight(int position) {
        if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
            return (int) (AppContext.getResources().getDisplayMetrics().density * (isGridMode() ? 32 : 28));
        } else {
            return super.getSectionHeight(position);
        }
    }

    /**
     * Decides whether a section header belongs above the item at position by comparing calendar
     * days from DateFormatter.dayOf with the item before it. Some feeds and app/feed pairs never
     * get headers, and top_deals and bonus_deals always fall through to false. Example: posts
     * dated Mon, Mon, Tue give true at 0, false at 1 and true at 2.
     */
    @Override
    protected boolean isSectionStart(int position) {
        if (App.is(App.CHINA_GADGETS) && isGridMode()) {
            return false;
        }
        if (App.is(App.DEAL_DOCTOR, App.MEIN_BABY_123, App.CHINA_GADGETS)
                && getFeedKey().equals("magazine")) {
            return false;
        }
        if (getFeedKey().equals("feed")) {
            return false;
        }
        // Positions past the end of the list give false, so decorations that ask about a row
        // beyond the loaded items draw no header.
        if (position >= -1 && getItems().size() > position) {
            Post item = getItems().get(position);
            if (item != null && !getFeedKey().equals("top_deals") && !getFeedKey().equals("bonus_deals")) {
                if (item.isFixed()) { // hide headers for fixed posts
                    return false;
                }
                if (position == 0) {
                    return true;
                }
                Post previous = getItems().get(position - 1);
                // A previous post with no date always starts a new section for the current one. A
                // current post with no date never starts one, which also keeps dayOf from getting
                // a null date in the comparison below.
                if (previous.getDate() == null) {
                    return true;
                }
                if (item.getDate() == null) {
                    return false;
                }
                int cid = DateFormatter.dayOf(item.getDate());
                // Fixed posts at the top would otherwise split a day group, so the scan walks back
                // to the nearest non-fixed post and compares days with it. If every earlier post
                // is fixed, notFixed ends as a fixed post and the check falls through to the final
                // comparison with the previous post's day.
                if (previous.isFixed()) { // find date of previous non-fixed post
                    Post notFixed = null;
                    for (int i = position - 1; i >= 0; i--) {
                        if (!(notFixed = getItems().get(i)).isFixed()) {
                            break;
                        }
                    }
                    if (notFixed != null && !notFixed.isFixed()) {
                        return DateFormatter.dayOf(notFixed.getDate()) != cid;
                    }
                }
                return DateFormatter.dayOf(previous.getDate()) != cid;
            }
        }
        return false;
    }

    /**
     * Three columns in grid mode on a split layout, two in grid mode otherwise, and one in list
     * mode. MetaPostHolder uses a count above 1 to split date and author onto two lines.
     */
    @Override
    protected int getSpanCount() {
        return isGridMode() && this.isSplitLayout() ? 3 :
                isGridMode() ? 2 : 1;
    }

    /**
     * The deals feed of one app gets no top offset. Every other feed uses the
     * top_no_section_offset dimension in pixels.
     */
    @Override
    protected int getTopOffset() {
        return App.is(App.DEAL_DOCTOR) && getFeedKey().equals("deals") ?
                0 :
                AppContext.getResources().getDimensionPixelSize(DimenRes.top_no_section_offset);
    }

    /**
     * Builds the request for one page of a feed. Some apps add flags and extra filter strings for
     * the "deals" feed. Feeds that match no special case get the generic request: both flags
     * false, the feed's category ids and its post type from FeedTypes.
     */
    protected io.reactivex.Single<PostWrapper> createPostsRequest(int page) {
        if (getFeedKey().equals("deals")) {
            switch (App.which()) {
                case DEAL_DOCTOR:
                    return repository.getPostsByOptions(page, true, false,
                            getCategoryIds(), FeedTypes.toPostType(getFeedKey()), "userdeal", "magazin");
                case MY_TOP_DEALS:
                    return repository.getPostsByOptions(page, true, !Preferences.isShowExpiredDeals(),
                            getCategoryIds(), FeedTypes.toPostType(getFeedKey()), "userdeal", "magazin");
                case MONSTER_DEALZ:
                    return repository.getPostsByOptions(page, true, false,
                            getCategoryIds(), FeedTypes.toPostType(getFeedKey()), "userdeal");
                case CHINA_GADGETS:
                    // This app's deals branch applies only when the API country code is "de",
                    // ignoring case. For other countries the switch breaks out and the generic
                    // request at the end is used.
                    if ("de".equalsIgnoreCase(ApiConfig.getCountryCode())) {
                        return repository.getPostsByOptions(page, false, false, getCategoryIds(), FeedTypes.toPostType(getFeedKey()), "ratgeber");
                    }
                    break;
                default:
                    break;
            }
        }
        // On one app the free_deals feed asks for a fixed single category id with post type
        // "post", instead of the ids and type derived from its own key.
        if (App.is(App.MEIN_BABY_123) && getFeedKey().equals("free_deals")) {
            return repository.getPostsByOptions(page, false, false, Collections.singletonList("8151"), FeedTypes.toPostType("post"));
        }

        return repository.getPostsByOptions(page, false, false, getCategoryIds(), FeedTypes.toPostType(getFeedKey()));
    }

    /**
     * Grid mode picks the _grid variant of each layout. Consultation rows have only one layout,
     * and any type not listed here gives 0.
     */
    @Override
    protected int getLayoutRes(int viewType) {
        switch (viewType) {
            case VIEW_TYPE_BONUS_DEAL:
                return isGridMode() ? LayoutRes.item_bonus_deal_grid : LayoutRes.item_bonus_deal;
            case VIEW_TYPE_COUPON:
                return isGridMode() ? LayoutRes.item_coupon_grid : LayoutRes.item_coupon;
            case VIEW_TYPE_ARTICLE:
                return isGridMode() ? LayoutRes.item_article_grid : LayoutRes.item_article;
            case VIEW_TYPE_CONSULTATION:
                return LayoutRes.item_consultation;
            case VIEW_TYPE_RATED_DEAL:
                return isGridMode() ? LayoutRes.item_deal_rated_grid : LayoutRes.item_deal_rated;
            case 0:
                return isGridMode() ? LayoutRes.item_deal_grid : LayoutRes.item_deal;
            default:
                return 0;
        }
    }

    /**
     * The label comes from the post itself. One app upper-cases it with the app locale, while
     * SectionDecoration may upper-case it again with its own locale when it draws.
     */
    protected String getSectionTitle(int position) {
        if (App.is(App.MY_TOP_DEALS))
            return getItems().get(position).getSectionLabel()
                    .toUpperCase(AppContext.getLocale());
        else
            return getItems().get(position).getSectionLabel();
    }

    /**
     * The key is constant, so every instance of this list shares it whatever its feed key.
     * Per-feed post data is stored under the feed key in ContentCache.
     */
    @Override
    protected String getCacheKey() {
        return "global_posts";
    }

    @Override
    public Screen getScreen() {
        return Screen.PAGE_DEALS;
    }

    /**
     * Always false here. SectionDecoration.getItemOffsets reads it to decide how header rows and
     * the first items are spaced.
     */
    protected boolean isHeaderEnabled() {
        return false;
    }

    /**
     * The order matters, because a post can match several tests: bonus deal wins over article,
     * consultation and coupon. Articles outside "magazine" use the plain deal type, and a null
     * item gives VIEW_TYPE_EXTRA.
     */
    @Override
    protected int getItemViewType(int position) {
        Post item = getItems().get(position);
        if (item == null) {
            return VIEW_TYPE_EXTRA;
        } else if (item.isBonusDeal()) {
            return VIEW_TYPE_BONUS_DEAL;
        } else if (item.isArticle()) {
            return getFeedKey().equals("magazine") ? VIEW_TYPE_ARTICLE : 0;
        } else if (item.isConsultation()) {
            return VIEW_TYPE_CONSULTATION;
        } else if (item.isCoupon()) {
            return VIEW_TYPE_COUPON;
        } else {
            // && binds tighter than ||, so this is a rated row when userDealsEnabled is on, or
            // when the post is a user deal on one app. Example: with userDealsEnabled off, a user
            // deal on any other app gets the plain deal type 0.
            return userDealsEnabled || item.isUserDeal() && App.is(App.MY_TOP_DEALS) ?
                    VIEW_TYPE_RATED_DEAL : 0;
        }
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        return injector;
    }

    /**
     * The fields are injected before the base class attaches, so they are already set for anything
     * the base attach sets off.
     */
    @Override
    public void injectAndAttach(Context context) {
        AndroidSupportInjection.inject(this);
        super.injectAndAttach(context);
    }

    @Override
    public Screen getDetailsScreen() {
        return Screen.POST_DETAILS;
    }

    /**
     * A key that was never marked reads as 0, the oldest possible time. markUpdated stores the
     * current wall-clock time in milliseconds under the same map and key.
     */
    @Override
    protected final long getLastUpdate(String key) {
        Long lastUpdate = ContentCache.getStore().lastPostUpdates.get(key);
        return lastUpdate != null ? lastUpdate : 0L;
    }

    @Override
    protected final void markUpdated(String key) {
        ContentCache.getStore().lastPostUpdates.put(key, System.currentTimeMillis());
    }

    @Override
    protected ViewHolder createViewHolder(View view, int viewType) {
        // View types map to holders in this fixed pairing, and the holder names do not follow the
        // view type names. VIEW_TYPE_CONSULTATION is inflated from item_consultation but gets
        // StatusPostHolder, and VIEW_TYPE_ARTICLE is inflated from the article layouts but gets
        // ConsultationPostHolder. Each holder looks up the ids of the layout chosen in
        // getLayoutRes, so both switches must change together.
        switch (viewType) {
            case 0:
                return new DealPostHolder(view);
            case VIEW_TYPE_RATED_DEAL:
                // On the three apps in the check, rated rows show the rating as plain text. On the
                // others they show the weighted rating bar.
                return App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123, App.MY_TOP_DEALS) ?
                        new SimpleRatingPostHolder(view) :
                        new RatingPostHolder(view);
            case VIEW_TYPE_CONSULTATION:
                return new StatusPostHolder(view);
            case VIEW_TYPE_ARTICLE:
                return new ConsultationPostHolder(view);
            case VIEW_TYPE_BONUS_DEAL:
                return new ImagePostHolder(view);
            case VIEW_TYPE_COUPON:
                return new RedeemPostHolder(view);
            default:
                return null;
        }
    }

    /**
     * Only list rows of the magazine and bonus_deals feeds get the light gray background; grid
     * rows keep the look set by the base class.
     */
    @Override
    protected void setupRow(View row) {
        super.setupRow(row);
        if (!isGridMode() && (getFeedKey().equals("magazine") ||
                getFeedKey().equals("bonus_deals"))) {
            row.setBackgroundColor(AppContext.getColor(ColorRes.slight_gray));
        }

    }

    /** The list's section decoration, added once when the list is set up (not per row). */
    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        // SectionDecoration draws a filled band plus, on some apps, row dividers.
        // SectionHeaderDecoration draws only a bold title.
        getRecyclerView().addItemDecoration(App.is(App.CHINA_GADGETS,
                App.MONSTER_DEALZ, App.MEIN_BABY_123) ?
                new SectionDecoration() :
                new SectionHeaderDecoration());
    }

    /**
     * The base class reads the arguments first. Every flag below is then derived from getFeedKey
     * and the running app.
     */
    @Override
    public void readPreferences(Bundle arguments) {
        super.readPreferences(arguments);
        // The consulting feed is always shown as a list, whatever the grid preference says.
        gridMode = Preferences.isGridLayout() && !getFeedKey().equals("consulting");
        userDealsEnabled = App.is(App.DEAL_DOCTOR, App.MONSTER_DEALZ, App.MEIN_BABY_123)
                && !getFeedKey().equals("bonus_deals");
        magazineMode = App.is(App.MEIN_BABY_123) && getFeedKey().equals("magazine");
        // Two groups of apps: the first hides flags on top_deals, user_deals and magazine, and the
        // second hides them only on top_deals. Any other app never shows flags.
        flagsEnabled = (App.is(App.DEAL_DOCTOR, App.CHINA_GADGETS, App.MONSTER_DEALZ) &&
                !getFeedKey().equals("top_deals") &&
                !getFeedKey().equals("user_deals") && !getFeedKey().equals("magazine"))
                || (App.is(App.MY_TOP_DEALS) && !getFeedKey().equals("top_deals"));
        // Any key containing "search_" turns on highlighting. BasePostHolder reads the search
        // terms from character 7 onward, which is the length of "search_".
        searchMode = getFeedKey().contains("search_");
    }

    /**
     * Fetches only for the category type "category", or, on one app, for two more types. For any
     * other type nothing is requested and the callback is never called.
     */
    private void fetchCategories(CompletionCallback callback) {
        // Captured before the request starts, so the stored update time is when the fetch began
        // rather than when it finished.
        final long startTime = System.currentTimeMillis();
        final String categoryType = DeviceDao.categoryTypeFor(getFeedKey());
        if (categoryType.equalsIgnoreCase("category")
                || App.is(App.DEAL_DOCTOR) && (categoryType.equalsIgnoreCase("userdealcat")
                || categoryType.equalsIgnoreCase("beratungscat"))) {
            // The request runs on the I/O scheduler and results come back on the main thread. The
            // subscription is kept in getDisposables alongside the fragment's other subscriptions.
            getDisposables().add(repository.getCategories(categoryType)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doAfterTerminate(() -> {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    })
                    .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<CategoryList>() {
                        @Override
                        public void onSuccess(CategoryList categories) {
                            // The cache's own map for this type is cleared and refilled by id, so
                            // categories the server no longer returns disappear. The parent links
                            // are made in a second pass because a parent may come later in the
                            // list than its child. A category whose parent id is not in the map
                            // stays without a parent.
                            Map map = ContentCache.categoriesFor(categoryType);
                            map.clear();
                            Iterator<Category> iterator = categories.iterator();
                            while (iterator.hasNext()) {
                                BaseCategory category = iterator.next();
                                map.put(category.getId(), category);
                            }
                            // link every category to its parent
                            for (Category category : categories) {
                                Long parentId = category.getParentId();
                                if (map.containsKey(parentId)) {
                                    Category parent = (Category) map.get(parentId);
                                    parent.addChild(category);
                                    category.setParent(parent);
                                }
                            }
                            // Set only on success; a failed fetch leaves the stored update time
                            // for this type as it was.
                            ContentCache.setLastCategoryUpdate(categoryType, startTime);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A failed fetch is logged and shown as a toast, and the cached
                            // categories are left unchanged.
                            AppLog.error(e);
                            showToast(StringRes.app_error_categories);
                        }
                    }));
        }
    }

    /** Told when a background fetch has finished, whether it succeeded or not. */
    interface CompletionCallback {
        void onComplete();
    }

    /**
     * The plain deal row. Optional views are looked up only when the feed and app use them and are
     * null otherwise, so bind checks each one before use.
     */
    private class DealPostHolder extends PricePostHolder {
        private final TextView newFlagView;
        private final TextView flagTagView;
        private final TextView flagTypeView;
        private final View flagView;
        private final View flagBackgroundView;
        private final View pinView;
        private final View hotFlagView;
        private final View pushFlagView;

        private DealPostHolder(View view) {
            super(view);
            // No "new" flag is shown in the push, favorites or consulting feeds, or on one app.
            newFlagView = getFeedKey().equals("push") || getFeedKey().equals("favorites") ||
                    getFeedKey().equals("consulting") || App.is(App.MEIN_BABY_123) ?
                    null :
                    (TextView) view.findViewById(IdRes.tvNewFlag);
            flagTagView = App.is(App.MY_TOP_DEALS) ? null : (TextView) view.findViewById(IdRes.tvFlagTag);
            flagTypeView = (TextView) view.findViewById(IdRes.tvFlagType);
            flagView = view.findViewById(IdRes.vFlag);
            flagBackgroundView = App.is(App.MY_TOP_DEALS)
                    ? null
                    : view.findViewById(IdRes.vFlagBackground);
            pinView = view.findViewById(IdRes.ivPin);
            hotFlagView = App.isNot(App.DEAL_DOCTOR, App.MEIN_BABY_123) ? null : view.findViewById(IdRes.ivHotDealFlag);
            // The push flag is dropped when the app's feed is disabled, and inside the push feed
            // itself.
            pushFlagView = !App.isFeedEnabled() || TextUtils.equals(getFeedKey(), "push") ?
                    null :
                    view.findViewById(IdRes.ivPushFlag);
            // Flags are hidden with INVISIBLE rather than GONE, so the space they take stays and
            // rows keep the same size.
            if (!flagsEnabled && flagView != null) {
                flagView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void bind(int position, Post post) {
            super.bind(position, post);
            // A post newer than the last seen time counts as new; one without a date does not.
            final boolean isNew = post.getDate() != null && post.getDate().getTime() > getLastSeenTime();
            if (newFlagView != null) {
                newFlagView.setVisibility(isNew ? View.VISIBLE : View.GONE);
            }
            if (pushFlagView != null) {
                pushFlagView.setVisibility(latestPostIds != null
                        && latestPostIds.contains(post.getId()) ?
                        View.VISIBLE :
                        View.GONE
                );
            }
            // Hot deals show the flag. New posts that are not hot keep its space with INVISIBLE,
            // and all others drop it with GONE.
            if (hotFlagView != null) {
                hotFlagView.setVisibility(post.isHotDeal() ? View.VISIBLE :
                        isNew ? View.INVISIBLE :
                                View.GONE);
            }
            // The first match wins: article, then fixed (except in favorites), then user deal,
            // then top deal, and anything else hides the flag. One app instead binds only the flag
            // type text and shows the flag for user deals. With flagsEnabled off, nothing here
            // changes visibility, so the constructor's INVISIBLE stays.
            if (flagView != null) {
                if (App.is(App.MY_TOP_DEALS)) {
                    LinkRouter.bindFlagType(post, flagTypeView);
                    if (flagsEnabled) {
                        flagView.setVisibility(
                                post.isUserDeal() ?
                                        View.VISIBLE :
                                        View.GONE);
                    }
                } else if (flagsEnabled && post.isArticle()) {
                    flagView.setVisibility(View.VISIBLE);
                    flagTagView.setText(StringRes.flag_magazine);
                    flagTypeView.setText(null);
                    flagBackgroundView.setBackgroundResource(DrawableRes.user_deal_triangle);
                } else if (flagsEnabled && post.isFixed() && !getFeedKey().equals("favorites")) {
                    flagView.setVisibility(View.VISIBLE);
                    flagTagView.setText("");
                    flagTypeView.setText("");
                    flagBackgroundView.setBackgroundResource(DrawableRes.fixed_post_triangle);
                } else if (flagsEnabled && post.isUserDeal()) {
                    flagView.setVisibility(View.VISIBLE);
                    flagTagView.setText(StringRes.flag_deal);
                    flagTypeView.setText(StringRes.flag_user);
                    flagBackgroundView.setBackgroundResource(DrawableRes.user_deal_triangle);
                } else if (flagsEnabled && post.isTopDeal()) {
                    flagView.setVisibility(View.VISIBLE);
                    flagTagView.setText(StringRes.flag_deal);
                    flagTypeView.setText(StringRes.flag_top);
                    flagBackgroundView.setBackgroundResource(DrawableRes.top_deal_triangle);
                } else if (flagsEnabled) {
                    flagView.setVisibility(View.INVISIBLE);
                }
                // The pin is set only when a flag view exists. It shows for fixed posts outside
                // the favorites feed.
                if (pinView != null) {
                    pinView.setVisibility(post.isFixed()
                            && !getFeedKey().equals("favorites") ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Coupon row: shop, cleaned title, a multi-line conditions text, a small image and a redeem
     * button that opens the post's link.
     */
    private class RedeemPostHolder extends BasePostHolder {
        private final TextView shopView;
        private final TextView titleLabel;
        private final TextView miscView;
        private final ImageView imageView;
        private final View progressView;

        private RedeemPostHolder(View view) {
            super(view);
            shopView = (TextView) view.findViewById(IdRes.tvShop);
            titleLabel = (TextView) view.findViewById(IdRes.tvTitle);
            miscView = (TextView) view.findViewById(IdRes.tvMisc);
            imageView = (ImageView) view.findViewById(IdRes.ivImage);
            progressView = view.findViewById(IdRes.progress);
            final View redeemView = view.findViewById(IdRes.bRedeem);
            // NO_POSITION means the row is being removed or changed, so the click is ignored.
            // Otherwise the adapter position is turned into an item index before the post is
            // looked up.
            redeemView.setOnClickListener((v) -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) LinkRouter.open(getItems().get(toItemPosition(getAdapterPosition())),
                    getNavContext());
            });
            if (isGridMode()) {
                ImageClickHelper.attach(redeemView);
            }
        }

        /**
         * One subtitle line in compact mode, otherwise two.
         */
        @Override
        protected int getSubtitleLines() {
            return Preferences.isCompactMode() ? 1 : 2;
        }

        @Override
        public void bind(int position, Post post) {
            super.bind(position, post);
            shopView.setText(post.getShop() != null ? post.getShop().getName() : null);
            // The first "###" and its surrounding single spaces become one space, so "10% ###
            // Shop" shows as "10% Shop". A null title is passed through unchanged.
            titleLabel.setText(NetworkUtils.cleanText((post.getTitle() != null && post.getTitle().contains("###") ? post.getTitle()
                    .replaceFirst(" ?### ?", " ") : post.getTitle())));
            String minOrderValue = post.getMinOrderValue();
            // Only a digits-only value is formatted as a euro amount in the short or long
            // sentence. "20" becomes the formatted 20.0, while "20.50" fails isDigitsOnly and is
            // shown as it is.
            if (!TextUtils.isEmpty(minOrderValue) && TextUtils.isDigitsOnly(minOrderValue)) {
                minOrderValue =
                        AppContext.getResources().getString(
                                isGridMode() ? StringRes.minimum_order_value_short :
                                        StringRes.minimum_order_value,
                                PriceFormat.MEDIUM.format(Double.parseDouble(minOrderValue), "\u20ac"));
            }
            String minuses = post.getConditions();
            // The misc text joins the new-customers note, the minimum order value and the
            // conditions in that order, one per line, and skips empty parts. With only a value and
            // conditions it reads "value\nconditions".
            String values = "";
            if (post.isNewCustomersOnly()) {
                values += AppContext
                        .getResources()
                        .getString(StringRes.only_new_customers);
            }
            if (!TextUtils.isEmpty(minOrderValue)) {
                if (!TextUtils.isEmpty(values)) {
                    values = values + "\n";
                }
                values += minOrderValue;
            }
            if (!TextUtils.isEmpty(minuses)) {
                if (!TextUtils.isEmpty(values)) {
                    values = values + "\n";
                }
                values += minuses;
            }
            miscView.setText(values);
            post.loadImage(imageView, Images.Size.SMALL, progressView, getImageTag());
        }

        /**
         * 0 tells BasePostHolder.bind to leave the title's line settings unchanged.
         */
        @Override
        protected int getTitleLines() {
            return 0;
        }
    }

    /**
     * Bonus deal row: the base title and subtitle plus a large image.
     */
    private class ImagePostHolder extends BasePostHolder {
        private final ImageView imageView;
        private final View progressView;

        private ImagePostHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(IdRes.ivImage);
            progressView = view.findViewById(IdRes.progress);
        }

        @Override
        public void bind(int position, Post post) {
            super.bind(position, post);
            // Except on one app, grid rows and rows without an image URL load through the post at
            // MEDIUM size in grid and LARGE in list. Every other case loads the URL directly with
            // the default thumbnail.
            if (App.isNot(App.MY_TOP_DEALS) && (isGridMode() || post.getImageUrl() == null)) {
                post.loadImage(imageView, isGridMode()
                        ? Images.Size.MEDIUM
                        : Images.Size.LARGE, progressView, getImageTag());
            } else {
                ImageLoader.load(getHostContext(), post.getImageUrl(), imageView, progressView,
                        DrawableRes.default_thumb, getImageTag());
            }
        }

        @Override
        protected int getTitleLines() {
            return 0;
        }
    }

    /**
     * Bound to consultation rows: the date, author and comments from MetaPostHolder, then status
     * text and icon from LinkRouter.
     */
    private class StatusPostHolder extends MetaPostHolder {
        private final TextView statusView;
        private final ImageView statusIcon;

        private StatusPostHolder(View view) {
            super(view);
            statusView = (TextView) view.findViewById(IdRes.tvStatus);
            statusIcon = (ImageView) view.findViewById(IdRes.ivStatus);
        }

        @Override
        public void bind(int position, Post post) {
            super.bind(position, post);
            LinkRouter
                    .bindStatus(post, statusView, statusIcon);
        }

        @Override
        protected int getTitleLines() {
            return 0;
        }
    }

    /**
     * Bound to article rows in the magazine feed: a full deal row whose title is held to 2 lines,
     * or 1 when the rating column shows.
     */
    private class ConsultationPostHolder extends DealPostHolder {

        private ConsultationPostHolder(View view) {
            super(view);
        }

        @Override
        protected int getTitleLines() {
            return adjustForRating(2);
        }
    }

    /**
     * The rating is drawn as two views sharing 100 layout weight units: the bounds view takes the
     * rating and the filler takes the rest.
     */
    private class RatingPostHolder extends DealPostHolder {
        private final TextView ratingView;
        private final View ratingContainer;
        private final View ratingBounds;
        private final View ratingFiller;
        private final LinearLayout.LayoutParams ratingParamsBounds;
        private final LinearLayout.LayoutParams ratingParamsFiller;

        private RatingPostHolder(View view) {
            super(view);
            ratingView = (TextView) view.findViewById(IdRes.tvRating);
            ratingContainer = view.findViewById(IdRes.llRating);
            ratingBounds = view.findViewById(IdRes.vRatingBounds);
            ratingFiller = view.findViewById(IdRes.vRatingFiller);
            ratingParamsBounds = (LinearLayout.LayoutParams) ratingBounds.getLayoutParams();
            ratingParamsFiller = (LinearLayout.LayoutParams) ratingFiller.getLayoutParams();
        }

        /**
         * Recycled rows are reset, so a row bound later never shows the old rating text or filler
         * shape.
         */
        @Override
        public void unbind() {
            super.unbind();
            ratingView.setText("");
            ratingFiller.setBackgroundResource(0);
        }

        @Override
        public void bind(int position, Post post) {
            super.bind(position, post);
            // Text and color use the rating before clamping. A null rating counts as 0.
            int weightLeft = post.getRating() != null ? post.getRating() : 0;
            ratingView.setText(ratingUi.formatRatingText(weightLeft));
            ratingView.setTextColor(ratingUi.ratingColor(weightLeft));
            // Example: 70 gives weights 70/30 and a filler rounded on the right. 0 or less gives
            // 0/100 and a filler rounded on both ends. Above 100 is clamped to 100/0.
            if (weightLeft <= 0) {
                weightLeft = 0;
                ratingFiller.setBackgroundResource(DrawableRes.rating_background_rounded);
            } else if (weightLeft > 100) {
                weightLeft = 100;
            } else {
                ratingFiller.setBackgroundResource(DrawableRes.rating_background_rounded_right);
            }
            ratingParamsBounds.weight = weightLeft;
            ratingParamsFiller.weight = 100 - weightLeft;
            // The weights were changed in place on the existing layout params, so a new layout
            // pass is needed for them to take effect.
            ratingContainer.requestLayout();
        }
    }

    /**
     * Rating shown as text only. Null or negative ratings show as 0.
     */
    private class SimpleRatingPostHolder extends DealPostHolder {
        private final TextView ratingView;

        private SimpleRatingPostHolder(View view) {
            super(view);
            ratingView = (TextView) view.findViewById(IdRes.tvRating);
        }

        @Override
        public void bind(int position, Post post) {
            super.bind(position, post);
            if (ratingView != null) {
                // One app shows the bare number. Others pass it into the
                // deals_list_rating_with_prefix string.
                int weightRight = post.getRating() != null && post.getRating() > 0 ?
                        post.getRating() :
                        0;

                if (App.is(App.MY_TOP_DEALS)) {
                    ratingView.setText(String.valueOf(weightRight));
                } else {
                    ratingView.setText(AppContext
                            .getResources()
                            .getString(StringRes.deals_list_rating_with_prefix, weightRight));
                }
                // Only the three apps listed show the rating. On any other app the view is hidden.
                if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123, App.MY_TOP_DEALS)) {
                    ratingView.setVisibility(View.VISIBLE);
                } else {
                    ratingView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Adds price, struck-through comparison price, image and, in magazine mode, the category title
     * to the meta row. Deal, rated and article rows all share it.
     */
    private abstract class PricePostHolder extends MetaPostHolder {
        private final View priceContainer;
        private final TextView priceView;
        private final TextView comparisonView;
        private final ImageView imageView;
        private final View progressView;

        private final TextView categoryView;
        private final TextView categoryCountView;

        private boolean fontApplied;

        private PricePostHolder(View view) {
            super(view);
            priceContainer = view.findViewById(IdRes.llPrice);
            priceView = (TextView) view.findViewById(IdRes.tvPrice);
            comparisonView =
                    !App.is(App.MY_TOP_DEALS, App.MONSTER_DEALZ, App.MEIN_BABY_123) ? null :
                            (TextView) view.findViewById(IdRes.tvPriceComparison);
            imageView = (ImageView) view.findViewById(IdRes.ivImage);
            progressView = view.findViewById(IdRes.progress);
            categoryView = magazineMode ? (TextView) view.findViewById(IdRes.tvCategoryTitle) : null;
            categoryCountView = null;
            {
                // The strike-through flag is set once at construction, since the holder's view is
                // reused for every post it binds.
                if (comparisonView != null) {
                    comparisonView.setPaintFlags(comparisonView.getPaintFlags() |
                            Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
        }

        @Override
        public void unbind() {
            super.unbind();
            // The image is cleared so a recycled row does not show the previous post's picture
            // while the next one loads.
            imageView.setImageDrawable(null);
        }

        @Override
        public void bind(int position, Post post) {
            super.bind(position, post);
            // The full price is shown in list mode, and always on one app. Grid mode shows the
            // short price.
            String price = App.is(App.MY_TOP_DEALS) || !isGridMode() ? post.getPrice(true) : post.getShortPrice();
            if (priceView != null) {
                priceView.setText(price);
                // Later calls override earlier ones. On one app the price hides without a value.
                // On another it hides without a value, in free_deals when the rating column shows,
                // and in free_deals when the price is zero or nearly zero.
                priceView.setVisibility(App.is(App.MONSTER_DEALZ) && post.getPriceValue() == null ?
                        View.GONE :
                        View.VISIBLE);
                if (App.is(App.MEIN_BABY_123) && (post.getPriceValue() == null ||
                        (getFeedKey().equals("free_deals") && shouldShowRatingColumn())))
                    priceView.setVisibility(View.GONE);

                if(((post.getPriceValue() == null || Doubles.nearlyEqual(post.getPriceValue(), 0d)) &&
                        App.is(App.MEIN_BABY_123) && getFeedKey().equals("free_deals"))){
                    priceView.setVisibility(View.GONE);
                }

            }
            if (comparisonView != null) {
                comparisonView.setText(post.getComparisonPrice(true));
                // On two apps the comparison price hides when it is missing or exactly 0, or when
                // the rating column shows. Otherwise it is visible.
                if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123) &&
                        (post.getComparisonPriceValue() == null || post.getComparisonPriceValue() != null
                                && post.getComparisonPriceValue().doubleValue() == 0.0d)) {
                    comparisonView.setVisibility(View.GONE);
                } else if (App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123) && shouldShowRatingColumn()) {
                    comparisonView.setVisibility(View.GONE);
                } else {
                    comparisonView.setVisibility(View.VISIBLE);
                }
            }
            if (priceContainer != null) {
                // Without a price value the container is dropped. One app then gives the title one
                // more line to use the space, and restores getTitleLines lines when a price is
                // shown.
                if (post.getPriceValue() == null) {
                    priceContainer.setVisibility(View.GONE);
                    if (App.is(App.MY_TOP_DEALS)) {
                        titleView.setMaxLines(titleView.getMaxLines() + 1);
                    }
                } else {
                    priceContainer.setVisibility(View.VISIBLE);
                    if (App.is(App.MY_TOP_DEALS)) {
                        titleView.setLines(getTitleLines());
                    }
                }
            }
            DisplayMetrics metrics = AppContext.getResources().getDisplayMetrics();
            // Grid articles use FIT and list articles use MEDIUM. Other posts use SMALL in list
            // mode on screens whose longer side is at most 1280 px, and MEDIUM otherwise. A
            // 720x1280 list row gets SMALL; a 1080x1920 one gets MEDIUM.
            Images.Size size = isGridMode() && post.isArticle() ? Images.Size.FIT :
                    post.isArticle() ? Images.Size.MEDIUM :
                            !isGridMode() && Math.max(metrics.widthPixels, metrics.heightPixels) <= 1280 ?
                                    Images.Size.SMALL : Images.Size.MEDIUM;
            post.loadImage(imageView, size, progressView, getImageTag());
            // In magazine mode every price row shows the post's category title, formatted by
            // LinkRouter.
            if (magazineMode) {
                Category category = post.getCategory();
                categoryView.setText(LinkRouter.categoryTitle(post, category));
                if (categoryCountView != null) {
                    if(!fontApplied){
                        try {
                            categoryCountView.setTypeface(Typeface.createFromFile(meta.getIconFontPath()));
                            fontApplied = true;
                        } catch (Exception e) {
                            AppLog.warn(e);
                        }
                    }
                    if (category != null && category.getCounter() != null && category.getCounter().isVisible()) {
                        categoryCountView.setText(String.valueOf(category.getCounter().getValue()));
                        categoryCountView.setVisibility(View.VISIBLE);
                    } else {
                        categoryCountView.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Draws a filled band with the title above each section start. On two apps it also draws a 1
     * dp divider under each list row, inset 12 dp from both sides.
     */
    private class SectionDecoration extends RecyclerView.ItemDecoration {
        private final float textSize;
        private final float textX;
        private final float offsetTop;
        private final float sideInset;
        private final float dividerHeight;
        private final Paint textPaint;
        private final Paint sectionPaint;
        private final Paint dividerPaint;
        private final boolean showDividers;

        private SectionDecoration() {
            // Sizes are in dp times the density. At density 3.0 the text is 45 px, starts at x 48
            // px, the inset is 36 px and the divider is 3 px.
            textSize = 15 * getHostContext().getResources().getDisplayMetrics().density;
            textX = 16 * getHostContext().getResources().getDisplayMetrics().density;
            offsetTop = 0;
            sideInset = 12 * getHostContext().getResources().getDisplayMetrics().density;
            dividerHeight = 1 * getHostContext().getResources().getDisplayMetrics().density;
            textPaint = new Paint();
            sectionPaint = new Paint();
            dividerPaint = new Paint();
            showDividers = App.is(App.MONSTER_DEALZ, App.MEIN_BABY_123);
            dividerPaint.setColor(AppContext.getColor(ColorRes.light_gray));
            sectionPaint.setColor(AppContext.getColor(ColorRes.sectionBackgroundColor));
            textPaint.setColor(AppContext.getColor(ColorRes.sectionTextColor));
            if (App.is(App.CHINA_GADGETS, App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
                textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
            }
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets change only on the apps that draw dividers. Everywhere else the rows keep
            // the spacing the base class gives them.
            if (!showDividers) return;
            int position = parent.getChildAdapterPosition(view);
            int item = toItemIndex(position);
            // Adapter positions below getHeaderCount are header rows. The rest are items, whose
            // index comes from toItemIndex.
            if (position < getHeaderCount() && !isHeaderEnabled()) {
                if (!isGridMode() && !isHeaderEnabled() && position == 0) {
                    outRect.top = (int) (outRect.top - offsetTop);
                } else if (isGridMode() && item == 0 && isSectionStart(item)) {
                    outRect.top = (int) (outRect.top + offsetTop);
                }
            } else {
                if (!isGridMode()) {
                    outRect.bottom = (int) (outRect.bottom + offsetTop);
                }
                if (isHeaderEnabled() && (isGridMode() || position == 0)
                        && position == getHeaderCount() && isSectionStart(item)) {
                    outRect.top = (int) (outRect.top + offsetTop);
                }
            }
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            // Walks only the attached children. Positions that map outside the item list, such as
            // headers or footers, are skipped.
            for (int i = 0; i < parent.getChildCount(); i++) {
                final View child = parent.getChildAt(i);
                final int position = parent.getChildAdapterPosition(child);
                final int item = toItemIndex(position);
                if (-1 < item && item < getItems().size()) {
                    // The top margin is taken off and the translation added, so the band and
                    // divider follow the row during item animations.
                    final float top = child.getTop() - ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin +
                            child.getTranslationY();
                    if (isSectionStart(item)) {
                        // The band fills the section height just above the child across the full
                        // width. The text baseline sits at the band's middle plus a third of the
                        // text size, which is close to vertical centering. A 56 px band with 45 px
                        // text puts the baseline 28 + 15 px below the band top.
                        final float height = getSectionHeight(item);
                        float sectionTop = top - height;
                        if (!isGridMode()) {
                            sectionTop += offsetTop;
                        }
                        canvas.drawRect(0, sectionTop, canvas.getWidth(), sectionTop + height
                                - offsetTop, sectionPaint);
                        // On three apps the title is upper-cased with the German locale, whatever
                        // the device locale is.
                        canvas.drawText(App.is(App.CHINA_GADGETS,
                                App.MONSTER_DEALZ,
                                App.MEIN_BABY_123)
                                        ? getSectionTitle(item)
                                        .toUpperCase(Locale.GERMANY)
                                        : getSectionTitle(item), textX,
                                sectionTop + (height - offsetTop) / 2 + textSize / 3, textPaint);
                    }
                    // In list mode the divider covers the last dividerHeight pixels of each row's
                    // bottom edge.
                    if (!isGridMode() && showDividers) {
                        canvas.drawRect(sideInset, child.getHeight() + top + offsetTop - dividerHeight,
                                canvas.getWidth() - sideInset, top + child.getHeight() + offsetTop,
                                dividerPaint);
                    }
                }
            }
        }
    }

    /**
     * Draws only a bold title for each section start, with no background or dividers.
     */
    private class SectionHeaderDecoration extends RecyclerView.ItemDecoration {
        private final float textX;
        private final Paint textPaint;
        private final float textSize;

        private SectionHeaderDecoration() {
            textX = 16 * getHostContext().getResources().getDisplayMetrics().density;
            textPaint = new Paint();
            textSize = 14 * getHostContext().getResources().getDisplayMetrics().density;
            textPaint.setColor(AppContext.getColor(ColorRes.sectionHeaderTitle));
            textPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textPaint.setTextSize(textSize);
            textPaint.setAntiAlias(true);
        }

        @Override
        public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
            for (int i = 0; i < parent.getChildCount(); i++) {
                final View child = parent.getChildAt(i);
                final int position = parent.getChildAdapterPosition(child);
                final int item = toItemIndex(position);
                if (-1 < item && item < getItems().size()) {
                    final float top = child.getTop() - ((ViewGroup.MarginLayoutParams) child.getLayoutParams()).topMargin +
                            child.getTranslationY();
                    if (isSectionStart(item)) {
                        // The baseline is half a section height above the row plus half the text
                        // size. A 48 px section with 42 px text draws 3 px above the row's top.
                        final float offset = getSectionHeight(item) / 2f;
                        canvas.drawText(getSectionTitle(item), textX,
                                top - offset + textSize / 2, textPaint);
                    }
                }
            }
        }
    }

    /**
     * Stores each loaded page in ContentCache under the feed key before the base callback goes on.
     */
    protected class PostPaginationCallback extends PaginationCallback<Post, PostWrapper> {
        private PostPaginationCallback(boolean initial) {
            this(initial, StringRes.app_error_posts);
        }

        private PostPaginationCallback(boolean initial, int errorMessage) {
            super(PostsList.this, initial, errorMessage);
        }

        @Override
        protected void onItemsLoaded(PostWrapper posts) {
            // The first page clears the cached list for this feed, so a refresh replaces old
            // posts. Later pages are stored without clearing.
            if (isInitialLoad()) {
                ContentCache.clearPostList(PostsList.this.getFeedKey());
            }
            ContentCache.storePosts(PostsList.this.getFeedKey(), posts);
        }
    }

    /**
     * oldSize is read before the base class adds the posts, so it is the index of the first new
     * item.
     */
    @Override
    public synchronized void addItems(List<Post> posts, boolean initial) {
        final int oldSize = getItems().size();
        super.addItems(posts, initial);
        // When a new page starts a new section right after existing rows, the page footer is given
        // the last old item. This is skipped while the RecyclerView is computing layout.
        if (!posts.isEmpty() && oldSize > 0 && getPageFooter() != null
                && !getRecyclerView().isComputingLayout() && isSectionStart(oldSize)) {
            getPageFooter().setItem(getItemAt(oldSize - 1));
        }
        // In grid mode the span lookup is reset after every add.
        if (getSpanCount() > 1) {
            getSpanLookup().reset();
        }
    }

    @Override
    protected void onItemLongClick(View view, int position) {
        // The position is checked against the current list before use. A long click opens the
        // post menu.
        if (getHostContext() != null && position >= 0 && getItems().size() > position) {
            Action.LONG_CLICK.track("posts");
            showPostMenu(getItems().get(position), view);
        }
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent data) {
        // A home click scrolls smoothly back to the first row. Every other event goes to the base
        // class.
        switch (event) {
            case HOME_CLICKED:
                getRecyclerView().smoothScrollToPosition(0);
                break;
            default:
                super.handleEvent(event, data);
                break;
        }
    }

    /**
     * The favorite state is read once when the menu opens, and the click handler uses that
     * snapshot, so the menu only toggles in that direction.
     */
    protected final void showPostMenu(final Post forPost, View anchor) {
        final boolean isFavorite = ContentCache.isFavorite(forPost.getId(), getFeedKey());
        final PopupMenu menu = new ActionPopupMenu(getHostContext(), anchor);
        menu.inflate(R.menu.post_popup);
        final MenuItem goItem = menu.getMenu().findItem(IdRes.action_go);
        // "Go" shows only for posts with a link, and never for the post whose id equals the app's
        // root category id.
        goItem.setVisible(forPost.hasLink() && forPost.getId() !=
                ContentCache.getAppRootCategoryId());
        goItem.setTitle(LinkRouter.goActionTitle(forPost));
        final MenuItem favItem = menu.getMenu().findItem(IdRes.action_favorite);
        // Coupons and bonus deals cannot be favorited.
        favItem.setVisible(!forPost.isCoupon() && !forPost.isBonusDeal());
        favItem.setTitle(isFavorite ? StringRes.menu_action_unfavorite :
                StringRes.menu_action_favorite);
        favItem.setIcon(isFavorite ? DrawableRes.ic_star_24dp : DrawableRes.ic_star_outline_24dp);
        IconTinter.tintMenu(menu.getMenu(), ColorRes.accent);
        menu.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == IdRes.action_go) {
                LinkRouter.open(forPost, getNavContext());
                return true;
            }
            if (item.getItemId() == IdRes.action_favorite) {
                String feedKey = getFeedKey();
                // Adds or removes based on the snapshot. The toast and the REFRESH_FAVORITES
                // event, carrying the post id, are sent only when the cache reports a change.
                if (!isFavorite ? ContentCache.addFavorite(forPost, feedKey) :
                        ContentCache.removeFavorite(forPost, feedKey)) {
                    String cleanTitle = quoteTitle(LinkRouter.displayTitle(forPost));
                    showToast(formatString(!isFavorite ?
                            StringRes.favorites_added_var :
                            StringRes.favorites_removed_var, cleanTitle));
                    sendEvent(AppEvent.REFRESH_FAVORITES, new Intent().putExtra("item", forPost.getId
                            ()));
                }
                return true;
            }
            if (item.getItemId() == IdRes.action_share) {
                LinkRouter.share(forPost, getNavContext());
                return true;
            }
            // Unknown items return false so the menu can handle them itself.
            return false;
        });

        // LinkRouter prepares the post before the menu shows. An exception from show is logged
        // instead of thrown.
        LinkRouter.prepare(forPost, getHostContext());
        try {
            menu.show();
        } catch (Exception e) {
            AppLog.error(e);
        }
    }

    /**
     * Filter requests for the deals feed on three apps, each with its own flag and extra filter
     * strings. Any other app gets null, which subscribePosts ignores.
     */
    private io.reactivex.Single<PostWrapper> loadDeals(int targetPage) {
        if (App.is(App.DEAL_DOCTOR)) {
            return repository.getPostsByFilter(targetPage, false,
                    getCategoryIds(),
                    FeedTypes.toPostType(getFeedKey()), "userdeal", "magazin");
        } else if (App.is(App.MY_TOP_DEALS)) {
            return repository.getPostsByFilter(targetPage, !Preferences.isShowExpiredDeals(),
                    getCategoryIds(),
                    FeedTypes.toPostType(getFeedKey()), "userdeal", "magazin");
        } else if (App.is(App.MONSTER_DEALZ)) {
            return repository.getPostsByFilter(targetPage, false,
                    getCategoryIds(),
                    FeedTypes.toPostType(getFeedKey()), "userdeal");
        } else
            return null;
    }

    /**
     * True only outside the split layout when compact mode or large text is on. The holders then
     * trim a title line and hide comparison prices.
     */
    private boolean shouldShowRatingColumn() {
        return !this.isSplitLayout() && (Preferences.isCompactMode()
                || Preferences.isLargeText());
    }

    /**
     * A null request returns without subscribing. Otherwise the request runs on the I/O scheduler,
     * and success or failure reaches the pagination callback on the main thread, with errors
     * logged first.
     */
    void subscribePosts(boolean initial, final io.reactivex.Single<PostWrapper> maybePosts) {
        if (maybePosts == null) {
            return;
        }
        final PostPaginationCallback callback = new PostPaginationCallback(initial);
        getDisposables().add(maybePosts
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<PostWrapper>() {
                    @Override
                    public void onSuccess(PostWrapper posts) {
                        callback.onRequestSuccess(posts);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppLog.error(e);
                        callback.onRequestFailure(null);
                    }
                }));
    }

    /**
     * A stale category type starts a background fetch that is not awaited, so this page is
     * requested with the category ids known now.
     */
    @Override
    public void load(boolean initial) {
        final String categoryType = DeviceDao.categoryTypeFor(getFeedKey());
        if (ContentCache.needsCategoryRefresh(categoryType)) {
            fetchCategories(new CompletionCallback() {
                @Override
                public void onComplete() {
                    updateCategoryIds();
                }
            });
        }
        // A first load shows the full loading state, and a later page shows the load-more
        // indicator. Push ids are refreshed only on the first load.
        if (initial) {
            showLoading();
        } else {
            showLoadingMore();
        }
        if (initial) {
            loadLatestPostIds();
        }
        if (App.is(App.DEAL_DOCTOR, App.MONSTER_DEALZ, App.MY_TOP_DEALS)
                &&
                getFeedKey().equals("deals")) {

            // For the deals feed on three apps the first load asks for page 1. Later loads ask for
            // the value PageMath.offsetForPage derives from the cached posts and SMALL_PAGE_SIZE.
            int resultPage = !initial ? PageMath.offsetForPage(ContentCache
                            .getPosts(getFeedKey()),
                    ContentCache.SMALL_PAGE_SIZE) : 1;
            subscribePosts(initial, loadDeals(resultPage));
        } else {
            // Other feeds ask ContentCache.categoryPageCount for the target page, based on how
            // many posts are cached and whether this is a first load.
            int targetPage = ContentCache.categoryPageCount(ContentCache.getPosts(getFeedKey())
                    .size(), initial);
            subscribePosts(initial, createPostsRequest(targetPage));
        }
    }

    /**
     * Returns the corner radius of the card in the row holding view, or 0 when the row has no
     * card.
     */
    @Override
    protected float getCornerRadius(View view) {
        float radius = 0;
        try {
            // getChildViewHolder throws IllegalArgumentException for a view that is not a child of
            // the RecyclerView. That case is logged and gives 0.
            BasePostHolder viewHolder = (BasePostHolder) getRecyclerView().getChildViewHolder(view);
            if (viewHolder.cardView != null) {
                radius = viewHolder.cardView.getRadius();
            }
        } catch (IllegalArgumentException iae) {
            AppLog.error(iae);
            radius = 0;
        }

        return radius;
    }

    /**
     * Adds a one-line subtitle of date and author, plus comment count and icon, to the base row.
     */
    private abstract class MetaPostHolder extends BasePostHolder {
        private final TextView subtitleView;
        private final TextView commentsView;
        private final ImageView commentsIcon;

        private MetaPostHolder(View view) {
            super(view);
            subtitleView = (TextView) view.findViewById(IdRes.tvMisc);
            commentsView = (TextView) view.findViewById(IdRes.tvComments);
            commentsIcon = (ImageView) view.findViewById(IdRes.ivCommentsIcon);
        }

        @Override
        public void bind(int position, Post post) {
            super.bind(position, post);
            // The date shows only when the app is not the one excluded, the post has a date, and
            // either a specific app is running or the list is not in grid mode.
            final String date = App.isNot(App.MY_TOP_DEALS) && post.getDate() != null && (App.is
                    (App.CHINA_GADGETS)
                    || !isGridMode()) ?
                    DateFormatter.format(post.getDate(),
                            DateFormatter.Format.DATE) :
                    null;
            final String author = post.getAuthor();

            // An empty author gives no author text. Otherwise the name is put into the author_list
            // string.
            final String prepAuthor = author.isEmpty() ? null : AppContext.getResources()
                    .getString(
                            StringRes.author_list, author);
            if (subtitleView != null) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setSingleLine();
                subtitleView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                // Date and author are joined by a newline when there are several columns and by a
                // space in one column. With neither, the subtitle turns INVISIBLE so the row keeps
                // its height.
                if (date != null && prepAuthor != null) {
                    subtitleView.setText(new StringBuilder()
                            .append(date)
                            .append(getSpanCount() > 1 ? "\n" : " ")
                            .append(prepAuthor)
                            .toString());
                } else if (date != null) {
                    subtitleView.setText(date);
                } else if (prepAuthor != null) {
                    subtitleView.setText(prepAuthor);
                } else
                    subtitleView.setVisibility(View.INVISIBLE);
            }
            if (commentsView != null) {
                // On some apps, and for articles on one app, posts with no replies hide the whole
                // comments container. Otherwise the count text from LinkRouter is shown.
                if (post.hasComments() || post.getCommentCount() != 0) {
                    if ((App.is(App.MEIN_BABY_123, App.MONSTER_DEALZ)
                            || App.is(App.MY_TOP_DEALS) &&
                            post.isArticle()) &&
                            post.getReplyCount() < 1) {
                        commentsView.setVisibility(View.GONE);
                        commentsIcon.setVisibility(View.GONE);
                        ((View) commentsView.getParent()).setVisibility(View.GONE);
                    } else {
                        commentsIcon.setVisibility(View.VISIBLE);
                        commentsView.setVisibility(View.VISIBLE);
                        commentsView.setText(LinkRouter.commentsText(post));
                        if (App.is(App.MONSTER_DEALZ)
                                || App.is(App.MEIN_BABY_123)
                                || (App.is(App.MY_TOP_DEALS))
                                && post.isArticle()) {
                            ((View) commentsView.getParent()).setVisibility(View.VISIBLE);
                        }
                    }


                } else {
                    // Without comments, INVISIBLE keeps the icon's and count's space so rows line
                    // up.
                    commentsIcon.setVisibility(View.INVISIBLE);
                    commentsView.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Grid rows without compact mode or large text use the grid line count. Every other case
         * uses the list count, minus one when the rating column shows.
         */
        @Override
        protected int getTitleLines() {
            return isGridMode()
                    && !Preferences.isCompactMode() && !Preferences.isLargeText()
                    ? AppContext.getResources().getInteger(
                    IntegerRes.grid_item_max_title_lines)
                    : adjustForRating(AppContext.getResources().getInteger(
                    IntegerRes.list_item_max_title_lines));
        }

        /**
         * Example: 3 lines become 2 when the rating column shows, and stay 3 otherwise.
         */
        int adjustForRating(int maxLines) {
            return shouldShowRatingColumn() ? maxLines - 1 : maxLines;
        }
    }

    /**
     * Root holder: card, title and subtitle. In split list layouts it also handles the content and
     * divider weights.
     */
    private abstract class BasePostHolder extends RecyclerScreenFragment<Post>.ItemHolder {
        private final CardView cardView;

        protected final TextView titleView;
        private final TextView subtitleLabel;

        private final View contentView;
        private final LinearLayout.LayoutParams contentParams;
        private final LinearLayout.LayoutParams dividerParams;

        private BasePostHolder(View view) {
            super(view);
            cardView = (CardView) view.findViewById(IdRes.cvPost);
            titleView = (TextView) view.findViewById(IdRes.tvTitle);
            subtitleLabel = (TextView) view.findViewById(IdRes.tvSubtitle);
            contentView = view.findViewById(IdRes.rlContent);
            // Weight params are kept only for split list layouts with a content view. Divider
            // params are kept only when content params exist.
            contentParams = isSplitLayout() && !isGridMode() && contentView != null ?
                    (LinearLayout.LayoutParams) contentView.getLayoutParams() : null;
            View divider = view.findViewById(IdRes.vDivider);
            dividerParams = contentParams == null || divider == null ?
                    null : (LinearLayout.LayoutParams) divider.getLayoutParams();
        }

        @Override
        public void unbind() {
            super.unbind();
            titleView.setText("");
        }

        @Override
        public void bind(int position, Post post) {
            // The content weight is the list_item_content_weight integer on compact widths and one
            // more otherwise. A weight of 3 gives 3 or 4. Layout is requested only when the weight
            // changes, not on every bind.
            if (contentParams != null) {
                final int weight = AppContext.getResources().getInteger(IntegerRes.list_item_content_weight);
                final int contentWeight = isCompactWidth() ? weight : weight +
                        1;
                if (contentParams.weight != contentWeight) {
                    contentParams.weight = contentWeight;
                    if (dividerParams != null) {
                        dividerParams.weight = contentWeight;
                    }
                    contentView.getParent()
                            .requestLayout();
                }
            }
            // In search mode the formatted title gets each space-separated term highlighted in
            // turn; "search_usb cable" highlights "usb", then "cable".
            String title = Post.formatTitle(post.getTitle(), post.isExpired());
            if (searchMode) {
                // highlight every search term after the "search_" prefix
                for (String term : getFeedKey().substring(7).split(" ")) {
                    title = Post.highlight(term, title);
                }
            } else {
                title = post.getDisplayTitle();
                // On one app, posts newer than the last seen time that are not expired get the
                // "new" flag appended to their title.
                if (App.is(App.MEIN_BABY_123) && post.getDate() != null && post.getDate().getTime() > getLastSeenTime
                        () && !post.isExpired()) {
                    title = Post.appendFlag(title, AppContext.getResources().getString(StringRes.flag_new));
                }
            }
            titleView.setText(NetworkUtils.cleanText(title));
            int titleLines = getTitleLines();
            // With a positive count, two apps set only max lines so short titles can shrink the
            // row. The others also fix the line count so every row has the same height.
            if (titleLines > 0) {
                if (App.isNot(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
                    titleView.setLines(titleLines);
                }
                titleView.setMaxLines(titleLines);
            }


            // The subtitle layout is optional. Its line limit is applied only when
            // getSubtitleLines is positive.
            if (subtitleLabel != null) {


                subtitleLabel.setText(post.getSubtitle());
                int subtitleLines = getSubtitleLines();
                if (subtitleLines > 0) {
                    subtitleLabel.setMaxLines(subtitleLines);
                }
            }
        }

        /**
         * Grid rows with both compact mode and large text on return 0, which leaves the subtitle's
         * lines alone. Everything else uses the list title line count.
         */
        protected int getSubtitleLines() {
            return isGridMode()
                    && Preferences.isCompactMode() && Preferences.isLargeText()
                    ? 0
                    : AppContext.getResources()
                    .getInteger(IntegerRes.list_item_max_title_lines);
        }

        protected abstract int getTitleLines();
    }
}
