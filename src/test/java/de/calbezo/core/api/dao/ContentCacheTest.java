/*
 * Tests ContentCache's static lists under a plain Application, resetting the cache before each
 * test so no state carries over. Posts are stored per list name and read back by list and by id.
 * Favourites, pushed posts and category maps are kept in the same cache. Meta.saveItemManager
 * writes the ItemStore file that a reset cache reloads from. DaoTestSupport builds the posts from
 * an id, a fixed flag and a date.
 */
package de.calbezo.core.api.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.calbezo.core.api.Meta;
import de.calbezo.core.api.model.Post;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Post pages and favourites in ContentCache and the ItemStore file it keeps.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContentCacheTest {

    @Before
    public void setUp() {
        DaoTestSupport.startApp();
        ContentCache.reset();
    }

    /**
     * Returns a mutable list, since storePosts removes from the page it is given the posts it
     * already knows.
     */
    private static List<Post> page(Post... posts) {
        return new ArrayList<>(Arrays.asList(posts));
    }

    private static List<Long> ids(List<Post> posts) {
        List<Long> ids = new ArrayList<>();
        for (Post post : posts) {
            ids.add(post.getId());
        }
        return ids;
    }

    @Test
    public void frontPagePagesAreJoinedInServerOrderWithFixedPostsInPlace() {
        ContentCache.storePosts("deals", page(DaoTestSupport.post(1, false, "2024-05-03T10:00:00+0000"),
                DaoTestSupport.post(2, true, "2024-05-01T10:00:00+0000"),
                DaoTestSupport.post(3, false, "2024-05-02T10:00:00+0000")));
        // the next page overlaps the first by one post, as when a new deal arrived in between
        List<Post> second = page(DaoTestSupport.post(3, false, "2024-05-02T10:00:00+0000"),
                DaoTestSupport.post(4, false, "2024-04-30T10:00:00+0000"));
        // storePosts edits the list passed in: post 3, already stored with page one, is taken out
        // of second. The joined list keeps the server order 1, 2, 3, 4 rather than date order,
        // which would put 3 before 2.
        ContentCache.storePosts("deals", second);

        assertEquals("the known post is taken out of the new page", Arrays.asList(4L), ids(second));
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids(ContentCache.getPosts("deals")));
        // getPost finds a post by id alone; after clearPostList it no longer does.
        assertTrue(ContentCache.getPost(2).isFixed());
        assertEquals(3L, ContentCache.getPostById("deals", 3).getId());

        ContentCache.clearPostList("deals");
        assertTrue(ContentCache.getPosts("deals").isEmpty());
        assertNull(ContentCache.getPost(2));
    }

    @Test
    public void storedPostsOutliveTheProcessInTheItemStoreFile() {
        ContentCache.storePosts("top_deals", page(DaoTestSupport.post(7, false, "2024-05-03T10:00:00+0000"),
                DaoTestSupport.post(8, false, "2024-05-02T10:00:00+0000")));
        // The store is written to its file and reset then drops the in-memory cache, so the read
        // after it must come from that file.
        Meta.saveItemManager();

        ContentCache.reset();

        assertEquals(Arrays.asList(7L, 8L), ids(ContentCache.getPosts("top_deals")));
    }

    @Test
    public void favouritesAreKeptOnceAndNewestFirst() {
        Post older = DaoTestSupport.post(11, false, "2024-05-01T10:00:00+0000");
        Post newer = DaoTestSupport.post(12, false, "2024-05-02T10:00:00+0000");

        // addFavorite returns true when it adds a post and false for a post already present.
        assertTrue(ContentCache.addFavorite(older, "favorites"));
        assertTrue(ContentCache.addFavorite(newer, "favorites"));
        assertFalse("a favourite is not added twice", ContentCache.addFavorite(newer, "favorites"));

        // getFavoriteIds gives the ids oldest-added first, while the store's map under
        // favoritesKey holds them newest first.
        assertEquals(Arrays.asList(11L, 12L), ContentCache.getFavoriteIds("favorites"));
        // Asked under a different list name, "details", isFavorite still finds 12.
        assertTrue(ContentCache.isFavorite(12, "details"));
        String key = ContentCache.favoritesKey("favorites");
        assertEquals("the store lists the newest favourite first", Arrays.asList(12L, 11L),
                new ArrayList<>(ContentCache.getStore().posts.get(key).keySet()));

        // removeFavorite returns true when it removed the post and false when it was already gone,
        // and the store map loses the entry as well.
        assertTrue(ContentCache.removeFavorite(older, "favorites"));
        assertFalse(ContentCache.removeFavorite(older, "favorites"));
        assertEquals(Arrays.asList(12L), ContentCache.getFavoriteIds("favorites"));
        assertFalse(ContentCache.isFavorite(11, "favorites"));
        assertEquals(Arrays.asList(12L), new ArrayList<>(ContentCache.getStore().posts.get(key).keySet()));
    }

    @Test
    public void theFavouritesListSortsAPostWithoutADateFirst() {
        // A post parsed without a date; in the favorites list it sorts before the dated post 12.
        Post undated = DaoTestSupport.GSON.fromJson("{\"id\":13,\"type\":\"post\",\"title\":\"Deal 13\"}", Post.class);
        ContentCache.storePosts("favorites", page(DaoTestSupport.post(12, false, "2024-05-02T10:00:00+0000"), undated));
        assertEquals(Arrays.asList(13L, 12L), ids(ContentCache.getPosts("favorites")));
    }

    @Test
    public void pushedPostsAreListedNewestFirstAndOnlyOnce() {
        // Each add returns the titles of all pushed posts, newest first. A known id returns an
        // empty list and adds nothing, so the count stays 2.
        assertEquals(Arrays.asList("Erster"), ContentCache.addPushNewPost(21, "Erster"));
        assertEquals(Arrays.asList("Zweiter", "Erster"), ContentCache.addPushNewPost(22, "Zweiter"));
        assertTrue("a known push gives nothing", ContentCache.addPushNewPost(21, "Erster").isEmpty());
        assertEquals(Arrays.asList(22L, 21L), ContentCache.getPushNewPostIds());
        assertEquals(2, ContentCache.getPushNewPostCount());

        // Removing 22 leaves only id 21 and its title in both lists.
        ContentCache.removePushNewPost(22);
        assertEquals(Arrays.asList(21L), ContentCache.getPushNewPostIds());
        assertEquals(Arrays.asList("Erster"), ContentCache.getPushNewPostTitles());
    }

    @Test
    public void theUncategorizedListIsReadAgainWithTwoOfThem() {
        // Two categories both named Uncategorized are put into the category map. Afterwards that
        // map reads empty, while the UNCATEGORIZED_SLUG list holds both.
        ContentCache.categoriesFor("category").put(1L, DaoTestSupport.category(1, "Uncategorized", "category"));
        ContentCache.categoriesFor("category").put(2L, DaoTestSupport.category(2, "Uncategorized", "category"));

        assertTrue(ContentCache.categoriesFor("category").isEmpty());
        assertEquals(2, ContentCache.categoriesFor(ContentCache.UNCATEGORIZED_SLUG).size());
    }
}
