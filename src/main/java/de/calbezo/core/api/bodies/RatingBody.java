package de.calbezo.core.api.bodies;

import de.calbezo.core.api.enums.PostRating;

/**
 * A vote on a post. JSON: rating, +1 or -1.
 */
public class RatingBody {
    private final int rating;

    public RatingBody(PostRating rating) {
        this.rating = rating.getRatingApiValue();
    }
}
