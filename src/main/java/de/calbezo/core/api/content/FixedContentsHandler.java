package de.calbezo.core.api.content;

import de.calbezo.core.api.model.FixedContents;
import de.calbezo.core.api.model.Post;

import java.util.Collections;
import java.util.Iterator;

/**
 * Prepares the fixed contents the server sent before they are merged into post pages: entries
 * without a post are dropped, every post is marked fixed (so lists pin it and the cache keeps it
 * apart), and the entries are put in page and position order.
 */
public final class FixedContentsHandler {

    private FixedContentsHandler() {
    }

    public static void handle(FixedContents fixedContents) {
        for (Iterator<FixedContents.Content> iterator = fixedContents.getContents().iterator(); iterator.hasNext(); ) {
            Post post = iterator.next().getPost();
            if (post == null) {
                iterator.remove();
            } else {
                post.setFixed(true);
            }
        }
        Collections.sort(fixedContents.getContents(), (lhs, rhs) -> lhs.getPage() != rhs.getPage()
                ? Integer.compare(lhs.getPage(), rhs.getPage())
                : Integer.compare(lhs.getPosition(), rhs.getPosition()));
    }
}
