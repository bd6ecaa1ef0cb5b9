package de.calbezo.core.api.response;

/**
 * The answer of POST /posts/{id}/rate. JSON: rating (the post's new rating), postId.
 */
public class RatingResponse {
    private Integer rating;

    public Integer getRating() {
        return rating;
    }
}
