package de.calbezo.core.api.util;

import de.calbezo.core.api.model.FixedContents;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.PostWrapper;

import java.util.Iterator;
import java.util.List;

/**
 * Merges fixed contents into a page of posts.
 */
public final class PostListUtils {

    private PostListUtils() {
    }

    /**
     * Inserts the posts of the contents meant for this page at their positions (a position past
     * the end appends). A post of the page that is also inserted is taken out of its old place.
     * The contents must be in position order, as FixedContentsHandler leaves them.
     *
     * @param page the 1-based page number of posts
     */
    public static void insertContents(PostWrapper posts, List<FixedContents.Content> contents, int page) {
        for (FixedContents.Content content : contents) {
            if (content.getPage() != page) {
                continue;
            }
            Post fixedPost = content.getPost();
            for (Iterator<Post> iterator = posts.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getId() == fixedPost.getId()) {
                    iterator.remove();
                }
            }
            posts.add(Math.max(0, Math.min(content.getPosition(), posts.size())), fixedPost);
        }
    }
}
