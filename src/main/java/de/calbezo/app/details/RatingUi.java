/*
 * Shows a post's rating and handles up and down votes. bindVoting colors and formats the rating
 * text and attaches click listeners that call sendVote. sendVote calls Repository.ratePost on the
 * io scheduler and shows a progress view while the request runs. On success it updates the post
 * and ContentCache, notifies the active activities, and calls bindVoting again with the new
 * rating. MEIN_BABY_123 and MONSTER_DEALZ get white text, a "+" prefix, and the whole root as the
 * only vote target.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import app.res.R;
import app.res.StringRes;

import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.enums.PostRating;
import de.calbezo.core.api.exceptions.NoNetworkException;
import de.calbezo.core.api.exceptions.ResourceAlreadyExistsException;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.ToolbarActivity;

import io.reactivex.schedulers.Schedulers;
import app.res.values.IdRes;


/**
 * Contains reusable rating-related UI logic.
 */
public class RatingUi {
    /**
     * Used only to send ratings in sendVote.
     */
    private final Repository repository;

    public RatingUi(Repository repository) {
        this.repository = repository;
    }

    void bindVoting(final ToolbarActivity activity,
                    final Post post,
                    int ratingValue,
                    final View root, final View progressDefault) {
        TextView tvRating = root.findViewById(IdRes.tvRating);
        if (tvRating != null) {
            tvRating.setTextColor(ratingColor(ratingValue));
            tvRating.setText(formatRatingText(ratingValue));
        }

        // By default the whole root is the upvote target. That default stays for MONSTER_DEALZ and
        // MEIN_BABY_123, which have no minus button.
        View bPlus = root;

        if (App.isNot(App.MONSTER_DEALZ, App.MEIN_BABY_123)) {
            bPlus = root.findViewById(IdRes.bPlus);
            View bMinus = root.findViewById(IdRes.bMinus);

            if (bMinus != null) {
                ImageClickHelper.attach(bMinus);
                final View progressMinus = root.findViewById(IdRes.progressMinus);

                // With its own progressMinus, the button is hidden during the vote (hideDefault
                // true). Otherwise the shared progressDefault appears and the button stays
                // visible.
                if (progressMinus != null) {
                    bMinus.setOnClickListener(v ->
                            sendVote(activity, post, false, root, progressMinus, true));
                } else {
                    bMinus.setOnClickListener(v ->
                            sendVote(activity, post, false, root, progressDefault, false));
                }
            }
        }

        if (bPlus != null) {
            ImageClickHelper.attach(bPlus);
            final View progressPlus = root.findViewById(IdRes.progressPlus);

            if (progressPlus != null) {
                bPlus.setOnClickListener(v ->
                        sendVote(activity, post, true, root, progressPlus, true));
            } else {
                bPlus.setOnClickListener(v ->
                        sendVote(activity, post, true, root, progressDefault, false));
            }
        }
    }

    String formatCount(int value) {
        // Large values are shortened with truncating division: 12345 becomes "12k", 10999 becomes
        // "10k", -25000 becomes "-25k", and 9999 stays "9999".
        if (value >= 10000 || value <= -10000) {
            return value / 1000 + "k";
        }

        return String.valueOf(value);
    }

    public String formatRatingText(int ratingValue) {
        // These two apps prefix the count, so 42 becomes "+42". The others append a heart, so 42
        // becomes "42 ❤".
        if (App.is(App.MEIN_BABY_123, App.MONSTER_DEALZ)) {
            return "+" + formatCount(ratingValue);
        }

        return formatCount(ratingValue) + " \u2764";
    }

    public int ratingColor(int ratingValue) {
        if (App.isNot(App.MEIN_BABY_123, App.MONSTER_DEALZ)) {
            // The color resource is looked up by name. For example, 57 gives bucket "50" and
            // resource "rating_50". A missing resource returns id 0, which is logged and falls
            // back to black.
            String bucket = ratingBucket(ratingValue);
            int resId = AppContext.getResources().getIdentifier(
                    "rating_" + bucket, "color", AppContext.getPackageName());

            if (resId != 0) {
                return AppContext.getColor(resId);
            } else {
                AppLog.logError("can't find color resource: rating_" + bucket);
                return Color.BLACK;
            }
        }

        return AppContext.getColor(android.R.color.white);
    }

    private void updateVoteState(View root,
                                 View progress, boolean plus, boolean voting,
                                 boolean hideDefault) {
        // The progress view shows only while voting. With hideDefault, the matching button becomes
        // INVISIBLE so it keeps its space, and it is made visible again when voting ends.
        progress.setVisibility(voting ? View.VISIBLE : View.GONE);

        if (hideDefault) {
            if (plus) {
                root.findViewById(IdRes.bPlus).setVisibility(
                        !voting ? View.VISIBLE : View.INVISIBLE);
            } else {
                root.findViewById(IdRes.bMinus).setVisibility(
                        !voting ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    private void sendVote(ToolbarActivity activity, Post post,
                          boolean plus, View root, View progress, boolean hideProgress) {
        // Do not allow anonymous votings on MyTopDeals and MonsterDealz
        if (App.is(App.MY_TOP_DEALS, App.MONSTER_DEALZ) &&
                AccountManager.getUserId() == 0) {
            ImageClickHelper.showToast(
                    activity, StringRes.app_error_voting_as_guest);
        } else {
            // A guest on the two restricted apps gets a toast and no request is sent; every other
            // case reaches here.
            PostRating rating = plus ? PostRating.UPVOTE : PostRating.DOWNVOTE;

            // doOnSubscribe shows the progress when the request starts, and doOnTerminate hides it
            // after either success or error. observeOn puts both result callbacks on the main
            // thread, where they touch views.
            repository.ratePost(post.getId(), rating)
                    .subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doOnSubscribe(ignored ->
                            updateVoteState(root, progress, plus, true, hideProgress))
                    .doOnTerminate(() ->
                            updateVoteState(root, progress, plus, false, hideProgress))
                    .subscribe(newRating -> {
                        (plus ? Action.VOTE_PLUS : Action.VOTE_MINUS).track
                                (post.toString());

                        // The returned rating replaces the post's rating and is written to the
                        // cache. Active activities then receive CONTENT_REFRESHED with the post id
                        // under "item".
                        post.setRating(newRating);
                        ContentCache.updatePost(post, post);

                        AppEvent.CONTENT_REFRESHED.postToActiveActivities(
                                activity, new Intent().putExtra("item", post.getId()));

                        // Rebinds with the new rating, passing the progress view just used as
                        // progressDefault for later votes.
                        bindVoting(activity, post, newRating, root, progress);
                        ImageClickHelper.showToast(activity, StringRes.success_vote_post);
                    }, error -> {
                        // A missing network, either thrown directly or as the cause, gets its own
                        // toast. A duplicate whose field mentions "rating" means the vote already
                        // exists. Anything else is logged and shown as a generic vote error.
                        if (error instanceof NoNetworkException ||
                                error.getCause() instanceof NoNetworkException) {
                            ImageClickHelper.showToast(
                                    activity, StringRes.app_error_network_no_connection);
                        } else if (error instanceof ResourceAlreadyExistsException &&
                                ((ResourceAlreadyExistsException) error).getField()
                                        .contains("rating")) {
                            ImageClickHelper.showToast(
                                    activity, StringRes.error_postrating_rating_already_exists);
                        } else {
                            AppLog.error(error);
                            ImageClickHelper.showToast(activity, StringRes.app_error_vote);
                        }
                    });
        }
    }

    String ratingBucket(int ratingValue) {
        // Values of 100 and above map to "positiv" and negatives to "negativ". Values in between
        // are rounded down to tens: 0–9 become "0", 57 becomes "50", and 99 becomes "90".
        if (ratingValue >= 100) {
            return "positiv";
        }

        if (ratingValue < 0) {
            return "negativ";
        }

        return String.valueOf(ratingValue / 10 * 10);
    }
}
