/*
 * Maps each vote direction to the signed integer the API expects: upvote 1, downvote -1.
 */
package de.calbezo.core.api.enums;

public enum PostRating {
    UPVOTE(1),
    DOWNVOTE(-1);

    private final int ratingApiValue;

    PostRating(int ratingApiValue) {
        this.ratingApiValue = ratingApiValue;
    }

    public int getRatingApiValue() {
        return ratingApiValue;
    }
}
