package de.calbezo.app.base;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.App;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.Config;

import java.util.List;

import app.res.R;
import app.res.StringRes;

/**
 * Where the app's links lead, and the small texts and marks that lists and detail pages take from
 * a post: opening a post, its deal link or a web address, sharing a post, its flags, status and
 * author line. Web addresses open outside the app, never in the app itself, which takes the own
 * site's links (MainActivity) and would otherwise be handed them back.
 */
public final class LinkRouter {

    private LinkRouter() {
    }

    // ---------------------------------------------------------------------------------------
    // opening

    /** Opens a post by id in the post details, which load a post that no list holds. */
    public static void openPost(long id, Activity activity) {
        activity.startActivity(new Intent(activity, PostDetailActivity.class)
                .putExtra("item", id)
                .putExtra("text", FeedTypes.GLOBAL_POSTS));
    }

    /**
     * Shows what an id leads to: a post id opens the post. Without one (e.g. -1) the activity has
     * nothing to show and closes; started on its own, it hands over to the main screen first.
     */
    public static void route(long id, Activity activity) {
        if (id > 0) {
            openPost(id, activity);
            return;
        }
        if (activity.isTaskRoot() && Config.mainActivityClass != null) {
            activity.startActivity(new Intent(activity, Config.mainActivityClass));
        }
        activity.finish();
    }

    /** The same as {@link #route(long, Activity)}. */
    public static void openCategory(long id, Activity activity) {
        route(id, activity);
    }

    /** Opens a web address in another app, such as the browser. */
    public static void openUrl(String url, Context context) {
        openExternal(url, context);
    }

    /**
     * Opens a web address in the first app other than this one that takes it; shows
     * app_error_open_url_failed when there is none.
     */
    public static void openExternal(String url, Context context) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, NetworkUtils.normalizeUrl(url))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(intent, 0);
        if (apps.isEmpty()) {
            // nothing is known to take it (e.g. apps hidden from queries): the system decides
            try {
                context.startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
                AppLog.warn(e);
            }
        }
        for (ResolveInfo info : apps) {
            if (!info.activityInfo.packageName.equals(context.getPackageName())) {
                try {
                    context.startActivity(intent.setClassName(info.activityInfo.packageName, info.activityInfo.name));
                    return;
                } catch (ActivityNotFoundException | SecurityException e) {
                    AppLog.warn(e);
                }
            }
        }
        ImageClickHelper.showToast(context, StringRes.app_error_open_url_failed);
    }

    /** Opens the deal behind a post: its link, e.g. the shop's offer or the coupon's page. */
    public static void open(Post post, Context context) {
        if (post == null || !post.hasLink()) {
            return;
        }
        Action.URL_GO.track(post.getTrackingLabel() + " - " + post.getId() + " - " + post.getLink());
        openExternal(post.getLink(), context);
    }

    /** The same as {@link #open(Post, Context)}: the price of a deal links to the deal. */
    public static void openLink(Post post, Context context) {
        open(post, context);
    }

    /** The same as {@link #open(Post, Context)}, e.g. once a coupon's code is copied. */
    public static void openDeal(Post post, Context context) {
        open(post, context);
    }

    /** Opens the shop's offer of a coupon: its link, the same as {@link #open(Post, Context)}. */
    public static void openShopLink(Post post, Context context) {
        open(post, context);
    }

    /** Opens the post's own page on the web site. */
    public static void openInBrowser(Post post, Context context) {
        if (post != null) {
            openExternal(getWebUrl(post), context);
        }
    }

    /**
     * Loads the full post before its menu acts on it, so that the menu's actions and a following
     * details screen have its link and page; the cached copy is updated.
     */
    public static void prepare(final Post post, Context context) {
        if (post == null || post.getId() <= 0 || post.isMessageDeal()) {
            return;
        }
        post.loadDetails(new Callback<Post>(context, Callback.HIDE_DETAILS) {
            @Override
            public void onRequestSuccess(Post loaded) {
                if (loaded != null) {
                    ContentCache.updatePost(post, loaded);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------
    // sharing

    /** Shows the share sheet for a post's page, with its title as the text. */
    public static void share(Post post, Context context) {
        if (post == null) {
            return;
        }
        String subject = context.getString(StringRes.share_subject, context.getString(StringRes.app_name));
        String text = context.getString(post.isArticle() ? StringRes.share_text_article : StringRes.share_text)
                + " " + displayTitle(post) + "\n";
        NetworkUtils.showShareDialog(context, StringRes.share_title, subject, text, getWebUrl(post),
                StringRes.success_copy_link);
    }

    /** The same as {@link #share(Post, Context)}. */
    public static void sharePost(Post post, Context context) {
        share(post, context);
    }

    /** The post's page on the web site: the address the server sent, else the page by id. */
    private static String getWebUrl(Post post) {
        return post.hasWebUrl() ? post.getUrl()
                : AppContext.getResources().getString(StringRes.app_page_base_url) + post.getId();
    }

    // ---------------------------------------------------------------------------------------
    // seen posts

    /** The post has been seen, so it no longer counts as a new pushed post. */
    public static void markSeen(Post post) {
        if (post != null) {
            ContentCache.removePushNewPost(post.getId());
        }
    }

    /** Tells the running screens that the pushed posts changed, e.g. for the feed's badge. */
    public static void notifyPostShown(Post post, Activity activity) {
        if (post != null) {
            AppEvent.PUSHED_POSTS_UPDATED.postToActiveActivities(activity, new Intent().putExtra("item", post.getId()));
        }
    }

    // ---------------------------------------------------------------------------------------
    // texts

    /** The title of the "go" action: open the article, bonus deal, coupon or deal. */
    public static CharSequence goActionTitle(Post post) {
        int title = post.isArticle() ? StringRes.open_article
                : post.isBonusDeal() ? StringRes.open_bonus_deal
                : post.isCoupon() ? StringRes.open_coupon
                : StringRes.open_deal;
        return AppContext.getResources().getString(title);
    }

    /** The post's title as plain text, without the title's markup; the message of a message post. */
    public static String displayTitle(Post post) {
        return post.getTitle() != null ? NetworkUtils.cleanText(post.getDisplayTitle()) : post.getMessage();
    }

    /** The number of comments, as a row shows it beside the comments icon. */
    public static CharSequence commentsText(Post post) {
        return String.valueOf(post.getCommentCount());
    }

    /** The name of the category a post is listed under. */
    public static CharSequence categoryTitle(Post post, Category category) {
        return category != null ? category.getName() : post.getCategoryTitle();
    }

    /** The string resource naming what a post is: an article, a bonus deal, a coupon, a consultation or a deal. */
    public static int getTypeNameRes(Post post) {
        return post.isArticle() ? StringRes.name_article
                : post.isBonusDeal() ? StringRes.name_bonus_deal
                : post.isCoupon() ? StringRes.name_coupon
                : post.isConsultation() ? StringRes.name_consultation
                : StringRes.name_deal;
    }

    /** The label shown instead of a price: the post's flag, "free" for a free deal, else its type. */
    public static CharSequence getPriceLabel(Post post) {
        if (!TextUtils.isEmpty(post.getFlagLabel())) {
            return post.getFlagLabel();
        }
        return FeedTypes.FREE_TYPE.equals(post.getFeedType())
                ? AppContext.getResources().getString(StringRes.free) : post.getTypeName();
    }

    /** A text of a post as shown: struck through once the post has expired. */
    public static CharSequence formatText(Post post, String text) {
        if (text == null || !post.isExpired()) {
            return text;
        }
        SpannableString struck = new SpannableString(text);
        struck.setSpan(new StrikethroughSpan(), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return struck;
    }

    /** The conditions of a deal as an HTML list, one item per line of the text. */
    public static String formatConditions(String conditions) {
        StringBuilder html = new StringBuilder("<ul>");
        for (String line : conditions.split("\n")) {
            if (!line.trim().isEmpty()) {
                html.append("<li>").append(line.trim()).append("</li>");
            }
        }
        return html.append("</ul>").toString();
    }

    /** A text as an HTML document in UTF-8; plain text keeps its line breaks. */
    public static String toHtml(String text) {
        String body = text == null ? "" : text.contains("<") ? text : TextUtils.htmlEncode(text).replace("\n", "<br>");
        return "<html><head><meta charset=\"utf-8\"></head><body>" + body + "</body></html>";
    }

    /** The HTML a post page shows: the text its page prepared, else the post's content. */
    public static String buildContent(Post post, String content) {
        return content != null ? content : post.getContent();
    }

    /** HTML as styled text, its links kept. */
    public static CharSequence toText(String html) {
        return html != null ? NetworkUtils.fromHtml(html) : null;
    }

    // ---------------------------------------------------------------------------------------
    // views

    /**
     * Shows what the post is: its flag label (whose description a tap may show), else its type
     * name (e.g. "User-Deal"); hidden with neither.
     */
    public static void bindFlagType(Post post, TextView view) {
        if (view == null) {
            return;
        }
        String label = !TextUtils.isEmpty(post.getFlagLabel()) ? post.getFlagLabel() : post.getTypeName();
        view.setText(label);
        view.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    /**
     * MY_TOP_DEALS shows the post's flag (bindFlagType); the other apps show the discount against
     * the comparison price (e.g. "-25 %"), hidden without one.
     */
    public static void bindFlag(Post post, TextView view) {
        if (App.is(App.MY_TOP_DEALS)) {
            bindFlagType(post, view);
            return;
        }
        String text = null;
        Double price = post.getPriceValue();
        Double comparison = post.getComparisonPriceValue();
        if (price != null && comparison != null && comparison > price && comparison > 0) {
            text = "-" + Math.round(100 * (comparison - price) / comparison) + " %";
        }
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the state of a consultation: answered once it has expired, a further question while
     * it has comments, else waiting for an answer.
     */
    public static void bindStatus(Post post, TextView statusView, ImageView statusIcon) {
        int status = post.isExpired() ? StringRes.consulting_status_closed
                : post.getCommentCount() > 0 ? StringRes.consulting_status_further_inquiry
                : StringRes.consulting_status_waiting;
        if (statusView != null) {
            statusView.setText(status);
        }
        if (statusIcon != null) {
            statusIcon.setImageResource(status == StringRes.consulting_status_closed
                    ? R.drawable.ic_check_24dp : R.drawable.ic_question_answer_24dp);
        }
    }

    /** Shows who wrote the post ("by …", for a user deal "User deal by …"); hidden without an author. */
    public static void bindAuthor(Post post, TextView view, Context context) {
        if (view == null) {
            return;
        }
        String author = post.getAuthor();
        view.setVisibility(author.isEmpty() ? View.GONE : View.VISIBLE);
        view.setText(author.isEmpty() ? null : AppContext.getResources().getString(post.isUserDeal() ? StringRes.user_deal_by_arg
                : post.isConsultation() ? StringRes.consultation_from : StringRes.author_list, author));
    }
}
