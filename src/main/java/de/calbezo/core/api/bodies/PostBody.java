package de.calbezo.core.api.bodies;

import java.util.List;

/**
 * A post sent in by a user. JSON: title, content, type (the post type, e.g. "userdeal"), fields
 * [{name, value}], categories [term ids].
 */
public class PostBody {
    private final String title;
    private final String content;
    private final String type;
    private final List<FormField> fields;
    private final List<Long> categories;

    public PostBody(String title, String content, String type, List<FormField> fields, List<Long> categories) {
        this.title = title;
        this.content = content;
        this.type = type;
        this.fields = fields;
        this.categories = categories;
    }
}
