package de.calbezo.core.api.model;

import android.view.View;
import android.widget.ImageView;

import com.octo.android.robospice.persistence.DurationInMillis;

import app.res.R;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.requests.PostFetchRequest;
import de.calbezo.core.api.types.CommentList;
import de.calbezo.core.base.DateFormatter;
import de.calbezo.core.base.Identifiable;
import de.calbezo.core.base.ImageLoader;

import java.io.Serializable;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A post of any type: deal, top deal, bonus deal, free deal, coupon, magazine article,
 * consultation or user deal (see the types in {@link FeedTypes}).
 * <p>
 * JSON: id, type, typeName, status ("publish" or "expired"), expired, expiresAt, title (a "###"
 * marker splits it into a highlighted head and the rest), subtitle, content, description,
 * conditions, minOrderValue, bonusDescription, flagLabel, flagDescription, author, link (the
 * deal's target), url (the post's web page), imageUrl, images {small, medium, large, original},
 * price, comparisonPrice, currency (ISO code, "EUR" if absent), rating, userVote and favorite
 * (with a session only), commentCount, topLevelCommentCount, commentable, votingEnabled,
 * newCustomersOnly, hot, fixed, date, createdAt, category, shop, keywords, extras.
 * Dates are "yyyy-MM-dd'T'HH:mm:ssZ" and parse as Date with both Gson set-ups.
 */
public class Post implements Identifiable, Serializable {
    private static final long serialVersionUID = 1L;

    /** The title marker: the text before it is the highlighted head of the title. */
    private static final String TITLE_MARKER = "###";
    private static final String ACCENT_COLOR = "#ff6d00";
    private static final Pattern POST_ID_IN_URL = Pattern.compile("(?:/p/|[?&]p=|[?&]post_id=)(\\d+)");

    private long id;
    private String type;
    private String typeName;
    private String status;
    private boolean expired;
    private Date expiresAt;
    private String title;
    private String subtitle;
    private String content;
    private String description;
    private String conditions;
    private String minOrderValue;
    private String bonusDescription;
    private String flagLabel;
    private String flagDescription;
    private String author;
    private String link;
    private String url;
    private String imageUrl;
    private Images images;
    private Double price;
    private Double comparisonPrice;
    private String currency;
    private Integer rating;
    private Integer userVote;
    private Boolean favorite;
    private int commentCount;
    private int topLevelCommentCount;
    private boolean commentable = true;
    private boolean votingEnabled = true;
    private boolean newCustomersOnly;
    private boolean hot;
    private boolean fixed;
    private Date date;
    private Date createdAt;
    private Category category;
    private Category shop;
    private List<String> keywords = new ArrayList<>();
    private List<Extra> extras = new ArrayList<>();
    /** Set only on a post made to show a message in place of a post. */
    private String message;

    /** Loaded on the comments screen only; neither sent nor stored. */
    private transient CommentList comments;

    /** For Gson, so that the field defaults above apply to what the JSON leaves out. */
    private Post() {
    }

    /**
     * A post that only shows a message, e.g. an error text where a post could not be loaded: the
     * message is its content, and it counts as a message deal.
     */
    public Post(String message) {
        this.message = message;
        this.content = message;
    }

    /** What the user did with the post: the vote and the favourite mark the server reports. */
    public static class UserState implements Serializable {
        private static final long serialVersionUID = 1L;

        private final Integer vote;
        private final Boolean favorite;

        UserState(Integer vote, Boolean favorite) {
            this.vote = vote;
            this.favorite = favorite;
        }
    }

    // ------------------------------------------------------------------ title and label helpers

    /**
     * Turns the "###" marker into markup: "10% ### Rabatt" becomes "<b>10%</b> Rabatt". A title
     * without the marker is returned unchanged, and null stays null.
     */
    public static String formatTitle(String title) {
        if (title == null) {
            return null;
        }
        int marker = title.indexOf(TITLE_MARKER);
        if (marker < 0) {
            return title;
        }
        String head = title.substring(0, marker).trim();
        String rest = title.substring(marker + TITLE_MARKER.length()).trim();
        return head.isEmpty() ? rest : "<b>" + head + "</b> " + rest;
    }

    /** {@link #formatTitle(String)}, struck through for an expired post. */
    public static String formatTitle(String title, boolean expired) {
        String formatted = formatTitle(title);
        return expired && formatted != null ? "<strike>" + formatted + "</strike>" : formatted;
    }

    /**
     * Marks every occurrence of term in the title markup, ignoring case and leaving tags alone. An
     * empty term changes nothing.
     */
    public static String highlight(String term, String title) {
        if (title == null || term == null || term.isEmpty()) {
            return title;
        }
        return title.replaceAll("(?i)(" + Pattern.quote(term) + ")(?![^<]*>)",
                "<font color=\"" + ACCENT_COLOR + "\">$1</font>");
    }

    /** Appends a flag such as "NEU" to the title markup. */
    public static String appendFlag(String title, String flag) {
        return title + " <b><font color=\"" + ACCENT_COLOR + "\">" + flag + "</font></b>";
    }

    /** "message - id", the tracking label of a post seen through a message or title. */
    public static String trackingLabel(long id, String message) {
        return message + " - " + id;
    }

    /** "type - message - id", the tracking label of a push about a post. */
    public static String trackingLabel(String type, long id, String message) {
        return type + " - " + trackingLabel(id, message);
    }

    /** "title - id"; the same as {@link #trackingLabel(long, String)}. */
    public static String trackingName(long id, String title) {
        return trackingLabel(id, title);
    }

    /** "type name - category name", the tracking label of a submitted post. */
    public static String getTrackingLabel(String typeName, String categoryName) {
        return typeName + " - " + categoryName;
    }

    /**
     * The post id in a link to a post page ("/p/123", "?p=123" or "?post_id=123"), 0 if the link
     * names none.
     */
    public static long parseId(String url) {
        if (url == null) {
            return 0L;
        }
        Matcher matcher = POST_ID_IN_URL.matcher(url);
        return matcher.find() ? Long.parseLong(matcher.group(1)) : 0L;
    }

    // ------------------------------------------------------------------ loading

    /**
     * Loads the post again from the server, bypassing any cached copy, and hands it to the
     * callback. The request is cached under {@link ContentCache#postKey(Post)}.
     */
    public void reload(Callback<Post> callback) {
        Api.executeWithKey(new PostFetchRequest(id, AccountManager.isLoggedIn()),
                ContentCache.postKey(this), DurationInMillis.ALWAYS_EXPIRED, callback);
    }

    /**
     * Loads the full post (with the user's links, for a logged-in user), taking a copy loaded in
     * the last minute from the cache.
     */
    public void loadDetails(Callback<Post> callback) {
        Api.executeWithKey(new PostFetchRequest(id, AccountManager.isLoggedIn()),
                ContentCache.postKey(this), DurationInMillis.ONE_MINUTE, callback);
    }

    /** Takes over everything the server sent for the post from a newer copy. */
    public void updateFrom(Post other) {
        type = other.type;
        typeName = other.typeName;
        status = other.status;
        expired = other.expired;
        expiresAt = other.expiresAt;
        title = other.title;
        subtitle = other.subtitle;
        content = other.content;
        description = other.description;
        conditions = other.conditions;
        minOrderValue = other.minOrderValue;
        bonusDescription = other.bonusDescription;
        flagLabel = other.flagLabel;
        flagDescription = other.flagDescription;
        author = other.author;
        link = other.link;
        url = other.url;
        imageUrl = other.imageUrl;
        images = other.images;
        price = other.price;
        comparisonPrice = other.comparisonPrice;
        currency = other.currency;
        rating = other.rating;
        userVote = other.userVote;
        favorite = other.favorite;
        commentCount = other.commentCount;
        topLevelCommentCount = other.topLevelCommentCount;
        commentable = other.commentable;
        votingEnabled = other.votingEnabled;
        newCustomersOnly = other.newCustomersOnly;
        hot = other.hot;
        fixed = other.fixed;
        date = other.date;
        createdAt = other.createdAt;
        category = other.category;
        shop = other.shop;
        keywords = other.keywords;
        extras = other.extras;
        message = other.message;
    }

    /** Drops the content to free memory; a page showing the post then loads it again. */
    public void releaseContent() {
        content = null;
    }

    /** The user's vote and favourite mark, null when the post was loaded without a session. */
    public UserState getUserState() {
        return userVote == null && favorite == null ? null : new UserState(userVote, favorite);
    }

    public void setUserState(UserState state) {
        userVote = state != null ? state.vote : null;
        favorite = state != null ? state.favorite : null;
    }

    // ------------------------------------------------------------------ images

    /** The image url, preferring the full size; null without an image. */
    public String getImageUrl() {
        return getImageUrl(null, Images.Size.ORIGINAL);
    }

    /**
     * The image url for a size: the sized variant if the server sent variants, else the one image
     * url, else fallbackUrl.
     */
    public String getImageUrl(String fallbackUrl, Images.Size size) {
        String sized = images != null ? images.getUrl(size) : null;
        if (sized != null) {
            return sized;
        }
        return imageUrl != null && !imageUrl.isEmpty() ? imageUrl : fallbackUrl;
    }

    /** Loads the image for a size into the view, with the default thumbnail as placeholder. */
    public void loadImage(ImageView imageView, Images.Size size, View progressView, Object tag) {
        ImageLoader.load(imageView.getContext(), getImageUrl(null, size), imageView, progressView,
                R.drawable.default_thumb, tag);
    }

    // ------------------------------------------------------------------ prices

    /** The price as a number, 0 without a price. */
    public double getPrice() {
        return price != null ? price : 0d;
    }

    /** The same as {@link #getPriceText(boolean)}. */
    public String getPrice(boolean compact) {
        return getPriceText(compact);
    }

    /**
     * The price with its currency, e.g. "1.299,90 €"; compact leaves out zero cents ("299 €").
     * Null without a price.
     */
    public String getPriceText(boolean compact) {
        return formatPrice(price, compact ? Precision.COMPACT : Precision.CENTS);
    }

    /** The price rounded to whole units, e.g. "300 €" for 299.90, for narrow grid tiles. */
    public String getShortPrice() {
        return formatPrice(price, Precision.WHOLE);
    }

    public Double getPriceValue() {
        return price;
    }

    /** The same as {@link #getComparisonPriceText(boolean)}. */
    public String getComparisonPrice(boolean compact) {
        return getComparisonPriceText(compact);
    }

    /** The price to compare with, formatted like {@link #getPriceText(boolean)}. */
    public String getComparisonPriceText(boolean compact) {
        return formatPrice(comparisonPrice, compact ? Precision.COMPACT : Precision.CENTS);
    }

    public Double getComparisonPriceValue() {
        return comparisonPrice;
    }

    private enum Precision { CENTS, COMPACT, WHOLE }

    private String formatPrice(Double value, Precision precision) {
        if (value == null) {
            return null;
        }
        boolean whole = precision == Precision.WHOLE
                || (precision == Precision.COMPACT && value == Math.rint(value));
        DecimalFormat format = new DecimalFormat(whole ? "#,##0" : "#,##0.00",
                DecimalFormatSymbols.getInstance(Locale.GERMANY));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(value) + "\u00a0" + currencySymbol();
    }

    private String currencySymbol() {
        if (currency == null || "EUR".equalsIgnoreCase(currency)) {
            return "\u20ac";
        } else if ("USD".equalsIgnoreCase(currency)) {
            return "$";
        } else if ("GBP".equalsIgnoreCase(currency)) {
            return "\u00a3";
        }
        return currency;
    }

    // ------------------------------------------------------------------ type and state

    @Override
    public long getId() {
        return id;
    }

    /** The post type, e.g. "post", "top" or "bonus" (see {@link FeedTypes}). */
    public String getFeedType() {
        return type;
    }

    /** The post type's display name, e.g. "Deal". */
    public String getTypeName() {
        return typeName;
    }

    /** The context a loaded copy of the post belongs to: its type. */
    public String getContextId() {
        return type;
    }

    public boolean isBonusDeal() {
        return FeedTypes.BONUS_TYPE.equals(type);
    }

    public boolean isTopDeal() {
        return FeedTypes.TOP_TYPE.equals(type);
    }

    public boolean isCoupon() {
        return FeedTypes.COUPON_TYPE.equals(type);
    }

    /** A magazine article ("magazin", "guide" or "ratgeber"). */
    public boolean isArticle() {
        return FeedTypes.MAGAZIN_TYPE.equals(type) || FeedTypes.GUIDE_TYPE.equals(type)
                || FeedTypes.RATGEBER_TYPE.equals(type);
    }

    public boolean isConsultation() {
        return FeedTypes.BERATUNG_TYPE.equals(type);
    }

    /** A deal sent in by a user ("userdeal" or "usergadget"). */
    public boolean isUserDeal() {
        return FeedTypes.USER_DEAL_TYPE.equals(type) || FeedTypes.USER_GADGET_TYPE.equals(type);
    }

    /** A post that only shows a message (see {@link #Post(String)}). */
    public boolean isMessageDeal() {
        return message != null;
    }

    public boolean isHotDeal() {
        return hot;
    }

    /** A post pinned to a place in the list. */
    public boolean isFixed() {
        return fixed;
    }

    public void setFixed(boolean fixed) {
        this.fixed = fixed;
    }

    /** Expired when the server says so (flag or status "expired") or the expiry date has passed. */
    public boolean isExpired() {
        return expired || "expired".equals(status)
                || (expiresAt != null && expiresAt.getTime() < System.currentTimeMillis());
    }

    public boolean isNewCustomersOnly() {
        return newCustomersOnly;
    }

    public boolean isVotingEnabled() {
        return votingEnabled;
    }

    public boolean isCommentable() {
        return commentable;
    }

    /** Whether the post takes comments; the same as {@link #isCommentable()}. */
    public boolean hasComments() {
        return isCommentable();
    }

    public boolean hasLink() {
        return link != null && !link.isEmpty();
    }

    /** Whether the post has a page on the web site. */
    public boolean hasWebUrl() {
        return url != null && !url.isEmpty();
    }

    /** The post's page on the web site, null without one. */
    public String getUrl() {
        return url;
    }

    // ------------------------------------------------------------------ texts

    public String getTitle() {
        return title;
    }

    /** The title as list rows show it: the marker turned into markup. */
    public String getDisplayTitle() {
        return formatTitle(title);
    }

    /** The title as markup, struck through once the post has expired. */
    public String getTitleHtml() {
        return formatTitle(title, isExpired());
    }

    /** The plain title (marker removed) or the message, for tracking. */
    public String getTrackingLabel() {
        return title != null ? title.replaceFirst(" ?" + TITLE_MARKER + " ?", " ").trim() : message;
    }

    /** "title - id", the post's tracking label. */
    @Override
    public String toString() {
        return trackingName(id, getTrackingLabel());
    }

    /** The day the post belongs to in a list with date sections: its date as DateFormatter's DATE. */
    public String getSectionLabel() {
        return date != null ? DateFormatter.format(date, DateFormatter.Format.DATE) : "";
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getMessage() {
        return message;
    }

    /** The author's name, "" when the server names none. */
    public String getAuthor() {
        return author != null ? author : "";
    }

    /** The deal's target link. */
    public String getLink() {
        return link;
    }

    /** The HTML content, null until loaded or after {@link #releaseContent()}. */
    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getConditions() {
        return conditions;
    }

    public String getBonusDescription() {
        return bonusDescription;
    }

    /** The minimum order value as the server writes it, e.g. "25" or "ab 25 €". */
    public String getMinOrderValue() {
        return minOrderValue;
    }

    public String getFlagLabel() {
        return flagLabel;
    }

    public String getFlagDescription() {
        return flagDescription;
    }

    public Category getCategory() {
        return category;
    }

    public Category getShop() {
        return shop;
    }

    /** The name of the post's category, null without one. */
    public String getCategoryName() {
        return category != null ? category.getName() : null;
    }

    /** The same as {@link #getCategoryName()}. */
    public String getCategoryTitle() {
        return getCategoryName();
    }

    public List<String> getKeywords() {
        return keywords;
    }

    public List<Extra> getExtras() {
        return extras;
    }

    public Date getDate() {
        return date;
    }

    /** When the post was created; the date when the server sends no other. */
    public Date getCreatedAt() {
        return createdAt != null ? createdAt : date;
    }

    // ------------------------------------------------------------------ rating and comments

    public Integer getRating() {
        return rating;
    }

    public void setRating(Integer rating) {
        this.rating = rating;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    /** The number of comments, replies included; the same as {@link #getCommentCount()}. */
    public int getReplyCount() {
        return getCommentCount();
    }

    public int getTopLevelCommentCount() {
        return topLevelCommentCount;
    }

    public CommentList getComments() {
        return comments;
    }

    public void setComments(CommentList comments) {
        this.comments = comments;
    }
}
