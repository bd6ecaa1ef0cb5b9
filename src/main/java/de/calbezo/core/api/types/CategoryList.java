package de.calbezo.core.api.types;

import de.calbezo.core.api.model.Category;

import java.util.ArrayList;

/**
 * A list of terms of one taxonomy; the JSON is a bare array of categories.
 */
public class CategoryList extends ArrayList<Category> {
    private static final long serialVersionUID = 1L;
}
