package de.calbezo.core.api.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The posts pinned into the post pages, from GET /contents/fixed. JSON:
 * {"contents": [{"page", "position", "post": Post}]}; page is 1-based, position is the 0-based
 * index on that page.
 */
public class FixedContents {
    private List<Content> contents = new ArrayList<>();

    public FixedContents() {
    }

    public List<Content> getContents() {
        return contents;
    }

    /** One pinned post and where it goes. */
    public static class Content {
        private int page;
        private int position;
        private Post post;

        public int getPage() {
            return page;
        }

        public int getPosition() {
            return position;
        }

        public Post getPost() {
            return post;
        }
    }
}
