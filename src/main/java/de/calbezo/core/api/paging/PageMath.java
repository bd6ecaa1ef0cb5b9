package de.calbezo.core.api.paging;

import de.calbezo.core.api.model.Post;

import java.util.List;

/**
 * Page arithmetic for lists into which fixed posts are merged.
 */
public final class PageMath {

    private PageMath() {
    }

    /**
     * The 1-based page to load after the posts already listed. Fixed posts are merged into the
     * pages on the client, so only the other posts count: 15 of them with a page size of 15 give
     * page 2, none gives page 1, and a part page counts as a whole one.
     */
    public static int offsetForPage(List<Post> posts, int pageSize) {
        int count = 0;
        for (Post post : posts) {
            if (!post.isFixed()) {
                count++;
            }
        }
        return 1 + (int) Math.ceil(count / (double) pageSize);
    }
}
