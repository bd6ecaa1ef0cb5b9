package de.calbezo.core.api.types;

import de.calbezo.core.api.model.Post;

import java.util.ArrayList;

/**
 * A page of posts; the JSON is a bare array of posts.
 */
public class PostWrapper extends ArrayList<Post> {
    private static final long serialVersionUID = 1L;

    public PostWrapper() {
    }

    /** A page holding one post. */
    public PostWrapper(Post post) {
        add(post);
    }
}
