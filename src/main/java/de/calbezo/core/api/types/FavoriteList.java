package de.calbezo.core.api.types;

import java.util.ArrayList;

/**
 * The ids of a user's favourite posts; the JSON is a bare array of post ids.
 */
public class FavoriteList extends ArrayList<Long> {
    private static final long serialVersionUID = 1L;
}
