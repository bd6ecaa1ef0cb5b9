package de.calbezo.core.api.bodies;

import java.util.List;

/**
 * Replaces the user's favourites. JSON: ids.
 */
public class FavoritesBody {
    private final List<Long> ids;

    public FavoritesBody(List<Long> ids) {
        this.ids = ids;
    }
}
