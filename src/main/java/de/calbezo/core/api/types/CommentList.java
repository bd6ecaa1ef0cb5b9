package de.calbezo.core.api.types;

import de.calbezo.core.api.model.Comment;

import java.util.ArrayList;

/**
 * A page of comments; the JSON is a bare array of comments.
 */
public class CommentList extends ArrayList<Comment> {
    private static final long serialVersionUID = 1L;
}
