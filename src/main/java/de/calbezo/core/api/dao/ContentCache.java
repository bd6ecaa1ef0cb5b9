/*
 * Keeps the app's cached content in one in-memory ItemStore: posts, categories, comments and bonus
 * deals, each grouped into lists by a string key, plus the push-notification and favorite id lists
 * kept in Preferences. The static store is only set by loadStore or reset, and nearly every other
 * method dereferences it, so one of those must run first. Storing a post or bonus deal also
 * replaces same-id copies in the other lists. The "deals" list keeps its order in a separate id
 * list, where negative ids point to fixed posts. Categories come from refreshCategories, which
 * links parents and children, and are read back through categoriesFor, listCategories and
 * getFeedCategories.
 */
package de.calbezo.core.api.dao;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.Meta;
import app.res.StringRes;
import de.calbezo.core.api.NoopListener;
import de.calbezo.core.api.requests.RemoveFavoriteRequest;
import de.calbezo.core.api.requests.AddFavoriteRequest;
import de.calbezo.core.api.requests.CategoryListRequest;
import de.calbezo.core.api.model.FeedCategory;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.MetaData;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.AppLog;

import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("NullableProblems")
public final class ContentCache {
	/**
	 * postPageCount divides by LARGE_PAGE_SIZE; categoryPageCount and pagesLeft divide by
	 * SMALL_PAGE_SIZE.
	 */
	public static final int LARGE_PAGE_SIZE = 100;
	public static final int SMALL_PAGE_SIZE = 15;

	public static final String UNCATEGORIZED_SLUG = "uncategorized";
	/**
	 * Null until loadStore runs; methods that read it through getStore() throw
	 * NullPointerException before then.
	 */
	private static ItemStore store;

	/**
	 * Returns an empty list if the id is already stacked, so the caller can tell nothing changed.
	 * Otherwise it returns every stored title, newest first.
	 */
	public static List<String> addPushNewPost(long postId, String postTitle) {
		List<Long> stack = getPushNewPostIds();
		if (stack.contains(postId)) {
			return Collections.emptyList();
		}

		// reset the update time of the push list
		getStore().lastPostUpdates.remove("push");
		// The counter is set from the list size rather than incremented: with ids [7, 3] stored,
		// adding 9 writes 3.
		Preferences.putInt(StringRes.key_push_new_posts, stack.size() + 1);

		// push to front of stack
		stack.add(0, postId);
		Preferences.putObject(StringRes.key_push_new_posts_ids, stack, new TypeToken<List<Long>>() {});

		// Titles go to index 0 just like ids, so the same index in both lists refers to the same
		// post; removePushNewPost depends on this.
		List<String> titles = getPushNewPostTitles();
		titles.add(0, postTitle);
		Preferences.putObject(StringRes.key_push_new_posts_titles, titles, new TypeToken<List<String>>() {});
		return titles;
	}

	public static void removePushNewPost(long postId) {
		List<Long> stack = getPushNewPostIds();
		int index = stack.indexOf(postId);
		if (index < 0) {
			return;
		}

		getStore().lastPostUpdates.remove("push");
		// The counter is removed outright, not decremented.
		Preferences.remove(StringRes.key_push_new_posts);

		stack.remove(index);
		Preferences.putObject(StringRes.key_push_new_posts_ids, stack, new TypeToken<List<Long>>() {});

		// titles are stored at the same positions as the ids
		List<String> titles = getPushNewPostTitles();
		// Guards against a title list shorter than the id list, so a missing title doesn't throw.
		if (index < titles.size()) {
			titles.remove(index);
		}
		Preferences.putObject(StringRes.key_push_new_posts_titles, titles, new TypeToken<List<String>>() {});
	}

	public static void setLastCategoryUpdate(String key, long now) {
		getStore().lastCategoryUpdates.put(key, now);
	}

	/**
	 * Keys outside the known list types are checked as "category". A refresh is due when the list
	 * is empty, was never stamped, no metadata exists, or the stamp is older: a stamp of 1000
	 * against a metadata time of 1500 returns true.
	 */
	public static boolean needsCategoryRefresh(String key) {
		switch (key) {
			case "category":
			case "shop":
			case "post_tag":
			case "beratungscat":
			case "magazine_tag":
			case "userdealcat":
			case "shop_top":
				break;
			default:
				key = "category";
		}

		// categoriesFor also creates the empty map here when none exists yet.
		if (categoriesFor(key).isEmpty()) {
			return true;
		}
		Long lastUpdate = getStore().lastCategoryUpdates.get(key);
		MetaData metaData = Meta.getMetaData();
		return lastUpdate == null || metaData == null || lastUpdate < metaData.getLastUpdate(key);
	}

	public static List<MyBonusDeal> getBonusDeals() {
		// Only the "my_bonus_deals" list is read here; getBonusDealById searches every list.
		if (getStore().myBonusDeals.get("my_bonus_deals") != null) {
			return new ArrayList<>(getStore().myBonusDeals.get("my_bonus_deals").values());
		}
		return new ArrayList<>();
	}

	public static MyBonusDeal getBonusDeal(long dealId) {
		return getStore().myBonusDeals.containsKey("my_bonus_deals") ? getStore().myBonusDeals.get("my_bonus_deals").get(dealId) : null;
	}

	public static MyBonusDeal getBonusDealById(long id) {
		for (Map<Long, MyBonusDeal> myBonusDeals : getStore().myBonusDeals.values()) {
			MyBonusDeal myBonusDeal = myBonusDeals.get(id);
			if (myBonusDeal != null) {
				return myBonusDeal;
			}
		}
		return null;
	}

	/** loader key for post details load
	 * @param postContextId usually from {@link Post#getContextId()} */
	public static String loadPostKey(String postContextId, long postId) {
		// Example: context "top" and id 42 give the app key followed by "_loadPost_top_42".
		return ApiConfig.getAppKey() + "_loadPost_" + postContextId + "_" + postId;
	}

	public static String postKey(Post post) {
		return loadPostKey(post.getContextId(), post.getId());
	}

	public static ItemStore getStore() {
		return store;
	}

	/**
	 * Prefixes are folded first: "deals…" reads "category", "shops…" and "coupons…" read "shop",
	 * "top_shops…" reads "shop_top". The live stored map is returned, created if missing, so
	 * changes callers make to it change the store.
	 */
	public static Map<Long, Category> categoriesFor(String key) {
		if (key.startsWith("deals")) {
			key = "category";
		} else if (key.startsWith("shops") || key.startsWith("coupons")) {
			key = "shop";
		} else if (key.startsWith("top_shops")) {
			key = "shop_top";
		}

		LinkedHashMap<Long, Category> categories = getStore().categories.get(key);
		if (categories == null) {
			categories = new LinkedHashMap<>();
			getStore().categories.put(key, categories);
		} else if (!key.equals(UNCATEGORIZED_SLUG)) {
			// Categories named UNCATEGORIZED_SLUG (in any case) are moved into the list under that
			// slug on every call for another list.
			Iterator<Category> iterator = categories.values().iterator();
			while (iterator.hasNext()) {
				Category category = iterator.next();
				if (category.getName() != null && category.getName().equalsIgnoreCase(UNCATEGORIZED_SLUG)) {
					iterator.remove();
					// The recursive call passes UNCATEGORIZED_SLUG itself, which skips this
					// branch, so recursion stops after one level.
					categoriesFor(UNCATEGORIZED_SLUG).put(category.getId(), category);
				}
			}
		}
		return categories;
	}

	/**
	 * @param cacheKey a category list key, or a key ending with a category id to list the children of that category.
	 * @return a new list with valid categories for given key
	 */
	public static List<Category> listCategories(String cacheKey) {
		Collection<Category> categories;
		switch (cacheKey) {
			case "category":
			case "post_tag":
			case "shop":
			case "shop_top":
			case "magazine_tag":
			case "beratungscat":
			case "userdealcat":
				categories = categoriesFor(cacheKey).values();
				break;
			default:
				// The id is the key with its first run of non-digits removed, so "deals_123" looks
				// up 123 in the "category" list. A key with more non-digits after the number
				// throws NumberFormatException, and an id missing from the list throws
				// NullPointerException.
				categories = categoriesFor(cacheKey).get(Long.parseLong(cacheKey.replaceFirst("[^0-9]+", ""))).getChildren();
		}

		List<Category> result = new ArrayList<>();
		// Only the children lookup in the default branch can give null here.
		if (categories == null) {
			return result;
		}

		if (cacheKey.startsWith("post_tag")) {
			// tags are added without the active check
			result.addAll(categories);
		} else {
			for (Category category : categories) {
				if (category.isActive()) {
					result.add(category);
				}
			}
		}
		return result;
	}

	public static List<Comment> getComments() {
		return new ArrayList<>(getStore().comments.values());
	}

	public static Set<Long> getCategoryIds() {
		Set<Long> categoryIds = new HashSet<>();
		// Collects feed roots and one level of their children; the set merges ids reached twice.
		for (Category category : getFeedCategories()) {
			categoryIds.add(category.getId());
			if (category.getChildren() != null) {
				for (Category child : category.getChildren()) {
					categoryIds.add(child.getId());
				}
			}
		}
		return categoryIds;
	}

	/**
	 * @return the stored feed category mappings.
	 */
	public static List<FeedCategory> getFeedCategoryMappings() {
		return getStore().feedCategoryMapping;
	}

	/**
	 * @return the categories built from the feed category mappings.
	 * if there a no mappings, root categories from 'category' list are returned
	 */
	public static List<Category> getFeedCategories() {
		List<Category> categories = new ArrayList<>();

		// Works on the shared Category objects, not copies. Parent links and subcategory lists are
		// rebuilt on every call, so repeated calls don't pile up children.
		if (!getFeedCategoryMappings().isEmpty()) {
			for (FeedCategory mapping : getFeedCategoryMappings()) {
				Category child = getCategory(mapping.getCategoryId());
				if (child == null) {
					continue;
				}
				// Clears links left by earlier calls or by refreshCategories before relinking from
				// the mapping.
				child.setParent(null);
				child.setParentId(null);

				if (mapping.hasParent()) {
					// if a parent child is set, ignore child ids and do not list this category
					Category parent = getCategory(mapping.getParentId());
					if (parent != null) {
						child.setParentId(parent.getId());
						child.setParent(parent);
					}
					continue;
				} else {
					// Emptied before refilling so only the mapping's child ids remain.
					child.getSubCategories(false).clear();
					if (mapping.hasChildren()) {
						for (Long id : mapping.getChildIds()) {
							Category category = getCategory(id);
							if (category == null) {
								continue;
							}
							category.setParentId(child.getId());
							category.setParent(child);
							child.getSubCategories(false).add(category);
						}
					}
				}
				categories.add(child);
			}
		} else {
			categories.addAll(getRootCategories("category"));
		}
		sortCategories(categories);
		return categories;
	}

	public static List<Category> getRootCategories(String key) {
		List<Category> result = new ArrayList<>();
		for (Category category : categoriesFor(key).values()) {
			// A category without a parent object counts as a root, whatever its parent id says.
			if (category.getParent() == null) {
				result.add(category);
			}
		}
		sortCategories(result);
		return result;
	}

	public static int getPushNewPostCount() {
		return Preferences.getInt(StringRes.key_push_new_posts);
	}

	public static List<Long> getPushNewPostIds() {
		return Preferences.getObject(StringRes.key_push_new_posts_ids, new TypeToken<List<Long>>() {});
	}

	public static List<String> getPushNewPostTitles() {
		return Preferences.getObject(StringRes.key_push_new_posts_titles, new TypeToken<List<String>>() {});
	}

	public static int getAppRootCategoryId() {
		// Apps not listed here get 0.
		switch (App.which()) {
			case DEAL_DOCTOR:
				return 77753;
			case MY_TOP_DEALS:
				return 132096;
		}
		return 0;
	}

	/** resets all push notifications */
	public static void clearPushNotifications() {
		getStore().lastPostUpdates.remove("push");
		Preferences.remove(StringRes.key_push_new_posts);
		Preferences.remove(StringRes.key_push_new_posts_ids);
		Preferences.remove(StringRes.key_push_new_posts_titles);
	}

	/**
	 * reload store from storage
	 */
	@SuppressWarnings("unchecked")
	public static void reset() {
		// Cleared first so that a failed load leaves a new empty store instead of the old one.
		store = null;
		loadStore();
	}

	public static void loadStore() {
		try {
			// A stored object of another type fails the cast and ends in the generic catch below,
			// which deletes the file too.
			store = (ItemStore) AppStorage.load(Meta.getItemManagerFileName());
		} catch (InvalidClassException e) {
			// The stored form doesn't match the current class; it is logged as a warning and the
			// file is deleted so the next load doesn't hit it again.
			AppLog.warnWithMessage("Failed to load existing item store", e);
			AppStorage.delete(Meta.getItemManagerFileName());
		} catch (Exception e) {
			AppLog.errorWithMessage("Failed to load existing item store", e);
			AppStorage.delete(Meta.getItemManagerFileName());
		}
		if (store == null) {
			store = new ItemStore();
		} else {
			// A loaded store can hold null in these two fields; storePosts, getPosts and the clear
			// methods use them without checks.
			if (store.frontPagePostIds == null) {
				store.frontPagePostIds = new ArrayList<>();
			}
			if (store.fixedPosts == null) {
				store.fixedPosts = new HashMap<>();
			}
		}
	}

	/**
	 * Changes the caller's list: known non-fixed posts are removed from it, yet still overwrite
	 * the stored copy. Example: stored {1, 2}, given [2, 3], the list becomes [3] and the store
	 * holds 1, 2 and 3, with 2 replaced.
	 */
	public static void storePosts(String category, List<Post> posts) {
		if (!getStore().posts.containsKey(category)) {
			getStore().posts.put(category, new LinkedHashMap<Long, Post>());
		}
		Map<Long, Post> target = getStore().posts.get(category);

		// check if this category needs to be reset
		if ((App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ, App.MEIN_BABY_123)
				&& TextUtils.equals(category, "top_deals") && posts.size() > 1)
				|| TextUtils.equals(category, "push")
				|| TextUtils.equals(category, "global_posts")){
			target.clear();
		}

		for (Iterator<Post> iterator = posts.iterator(); iterator.hasNext(); ) {
			Post post;
			try {
				// An element that isn't a Post, possible through an unchecked generic list, throws
				// at this cast and is dropped from the list.
				post = iterator.next();
			} catch (ClassCastException e) {
				AppLog.error(e);
				iterator.remove();
				continue;
			}
			if (target.containsKey(post.getId()) && !post.isFixed()) {
				// already known posts are dropped from the given list
				iterator.remove();
			}
			// Fixed posts of "deals" go to fixedPosts instead of the list map.
			if (post.isFixed() && "deals".equals(category)) {
				getStore().fixedPosts.put(post.getId(), post);
			} else {
				target.put(post.getId(), post);
			}

			// frontPagePostIds is only appended to here, and getPosts("deals") returns posts in
			// this order; a post already in it keeps its place.
			if ("deals".equals(category) && !getStore().frontPagePostIds.contains(post.isFixed() ? -post.getId() : post.getId())) {
				// fixed posts are marked with a negative id
				getStore().frontPagePostIds.add(post.isFixed() ? -post.getId() : post.getId());
			}
			// Same-id posts in other lists are replaced by this instance.
			updatePostInOtherLists(post, category);
		}
	}

	/**
	 * "deals" follows frontPagePostIds, skipping ids whose post is gone: [-5, 8] gives fixed post
	 * 5, then deal 8. Other lists keep insertion order.
	 */
	public static List<Post> getPosts(String key) {
		if (key == null) {
			return new ArrayList<>();
		}
		List<Post> posts = new ArrayList<>();
		if (getStore().posts.containsKey(key)) {
			if ("deals".equals(key)) {
				Map<Long, Post> deals = getStore().posts.get(key);
				for (Long id : getStore().frontPagePostIds) {
					long postId = id;
					if (postId < 0L) {
						// negative ids point to fixed posts
						Map<Long, Post> fixedPosts = getStore().fixedPosts;
						// Turns a negative marker such as -5 back into fixed-post id 5.
						long fixedId = postId * -1L;
						if (fixedPosts.containsKey(fixedId)) {
							posts.add(getStore().fixedPosts.get(fixedId));
						}
						continue;
					}
					if (deals.containsKey(postId)) {
						posts.add(deals.get(postId));
					}
				}
			} else {
				posts.addAll(getStore().posts.get(key).values());
			}
		}
		if (key.equals("favorites")) {
			// Favorites are sorted by date, oldest first; one without a date counts as oldest.
			Collections.sort(posts, (lhs, rhs) -> Double.compare(lhs.getDate() == null ? 0 : lhs.getDate().getTime(),
					rhs.getDate() == null ? 0 : rhs.getDate().getTime()));
		}
		return posts;
	}

	/**
	 * Like storePosts, known deals are removed from the caller's list while their stored copy is
	 * still replaced.
	 */
	public static void storeBonusDeals(String cacheKey, List<MyBonusDeal> myBonusDeals) {

		// insert deal map if not exists
		if (!getStore().myBonusDeals.containsKey(cacheKey)) {
			getStore().myBonusDeals.put(cacheKey, new LinkedHashMap<Long, MyBonusDeal>());
		}
		Map<Long, MyBonusDeal> target = getStore().myBonusDeals.get(cacheKey);

		// check if this category needs to be reset
		if (App.is(App.MONSTER_DEALZ)
				&& TextUtils.equals(cacheKey, "my_bonus_deals") && myBonusDeals.size() > 1) {
			target.clear();
		}

		for (Iterator<MyBonusDeal> iterator = myBonusDeals.iterator(); iterator.hasNext(); ) {
			MyBonusDeal myBonusDeal;
			try {
				myBonusDeal = iterator.next();
			} catch (ClassCastException e) {
				AppLog.error(e);
				iterator.remove();
				continue;
			}
			if (target.containsKey(myBonusDeal.getId())) {
				iterator.remove();
			}
			target.put(myBonusDeal.getId(), myBonusDeal);
			updateBonusDealInOtherLists(myBonusDeal, cacheKey);
		}
	}

	/**
	 * Only lists that already hold the id are updated; fixedPosts is not searched.
	 */
	private static void updatePostInOtherLists(Post post, String excludedKey) {
		for (String listName : getStore().posts.keySet()) {
			if (!listName.equals(excludedKey)) {
				Map<Long, Post> posts = getStore().posts.get(listName);
				if (posts != null && posts.containsKey(post.getId())) {
					posts.put(post.getId(), post);
				}
			}
		}
	}

	/**
	 * fixedPosts wins; otherwise the first list, in map order, holding the id supplies the post.
	 */
	public static Post getPost(long postId) {
		if (getStore().fixedPosts.containsKey(postId)) {
			return getStore().fixedPosts.get(postId);
		}
		Post post = null;
		for (Map<Long, Post> postMap : getStore().posts.values()) {
			post = postMap.get(postId);
			if (post != null) {
				break;
			}
		}
		return post;
	}

	private static void updateBonusDealInOtherLists(MyBonusDeal bonusDeal, String excludedKey) {
		for (String listName : getStore().myBonusDeals.keySet()) {
			if (!listName.equals(excludedKey)) {
				Map<Long, MyBonusDeal> bonusDeals = getStore().myBonusDeals.get(listName);
				if (bonusDeals != null && bonusDeals.containsKey(bonusDeal.getId())) {
					bonusDeals.put(bonusDeal.getId(), bonusDeal);
				}
			}
		}
	}

	/**
	 * updates all stored copies of a post with new post data
	 * @param post the post whose user state is kept
	 * @param updatedPost the reference for new post data
	 */
	public static void updatePost(Post post, Post updatedPost) {
		// The user state is copied onto the update first, so updateFrom passes it on to every
		// stored copy.
		if (post.getUserState() != null) {
			updatedPost.setUserState(post.getUserState());
		}
		for (String key : getStore().posts.keySet()) {
			Map<Long, Post> posts = getStore().posts.get(key);
			if (posts != null) {
				Post storedPost = posts.get(updatedPost.getId());
				if (storedPost != null) {
					storedPost.updateFrom(updatedPost);
					// Each updated copy is registered again under its post-details key.
					Api.putData(storedPost, ContentCache.postKey(storedPost));
				}
			}
		}
	}

	public static String favoritesKey(String source) {
		// Built from the favorites resource string and the upper-cased app key; the favorites
		// posts live in the store's post map under this same key.
		return AppContext.getResources().getString(StringRes.key_favorites) + ApiConfig.getAppKey().toUpperCase();
	}

	public static List<Long> getFavoriteIds(String source) {
		String key = favoritesKey(source);
		try {
			return Preferences.getObject(key, new TypeToken<List<Long>>() {});
		} catch (ClassCastException e) {
			AppLog.error(e);
			Preferences.remove(key);
			return getFavoriteIds(source);
		}
	}

	public static void setFavoriteIds(List<Long> ids, String source) {
		Preferences.putObject(favoritesKey(source), ids, new TypeToken<List<Long>>() {});
	}

	public static void setFeedCategoryMappings(List<FeedCategory> feedCategoryMappings) {
		getStore().feedCategoryMapping = feedCategoryMappings;
	}

	public static List<Category> sortCategories(List<Category> categories) {
		Collections.sort(categories, (lhs, rhs) -> {
			// Lower sort order comes first; equal orders fall back to the name comparator. The
			// list is sorted in place and returned.
			int rating = lhs.getSortOrder() - rhs.getSortOrder();
			return rating == 0
					? AppContext.NAME_COMPARATOR.compare(lhs.getName(), rhs.getName())
					: rating;
		});
		return categories;
	}

	public static int categoryPageCount(int extra, boolean forceSync) {
		// With extra 20 and no forced sync: 1 + ceil(20 / 15) = 3 pages.
		return forceSync
				? 1
				: 1 + (int) Math.ceil(extra * 1.0 / SMALL_PAGE_SIZE);
	}

	public static int postPageCount(int extra, boolean forceSync) {
		// With extra 250 and no forced sync: 1 + ceil(250 / 100) = 4 pages.
		return forceSync
				? 1
				: 1 + (int) Math.ceil(extra * 1.0 / LARGE_PAGE_SIZE);
	}

	public static boolean addFavorite(Post post, String viewName) {
		List<Long> ids = getFavoriteIds(viewName);
		// A post already among the favorites returns false and writes nothing.
		if (!ids.contains(post.getId()) && ids.add(post.getId())) {
			Action.FAVORITE_ADD.track(post.toString());
			String favoritesKey = favoritesKey(viewName);
			Preferences.putObject(favoritesKey, ids, new TypeToken<List<Long>>() {});

			// get favorites from store
			Map<Long, Post> posts = new LinkedHashMap<>();
			if (getStore().posts.containsKey(favoritesKey)) {
				posts = getStore().posts.get(favoritesKey);
			}

			// add the new post first
			LinkedHashMap<Long, Post> newPosts = new LinkedHashMap<>();
			newPosts.put(post.getId(), post);
			// and the rest from store
			newPosts.putAll(posts);

			// The rebuilt map puts the newest favorite first and replaces the stored one.
			getStore().posts.put(favoritesKey, newPosts);

			// The server copy is updated only for this app with a logged-in user; the result is
			// discarded.
			if (App.is(App.MY_TOP_DEALS) && AccountManager.isLoggedIn()) {
				Api.execute(new AddFavoriteRequest(post.getId()), new NoopListener());
			}
			return true;
		}
		return false;
	}

	public static boolean removeFavorite(Post post, String viewName) {
		List<Long> ids = getFavoriteIds(viewName);
		// Long.valueOf makes this remove(Object), not remove(int index).
		if (ids.remove(Long.valueOf(post.getId()))) {
			Action.FAVORITE_REMOVE.track(post.toString());
			String favoritesKey = favoritesKey(viewName);
			Preferences.putObject(favoritesKey, ids, new TypeToken<List<Long>>() {});
			if (getStore().posts.containsKey(favoritesKey)) {
				getStore().posts.get(favoritesKey).remove(post.getId());
			}
			if (App.is(App.MY_TOP_DEALS) && AccountManager.isLoggedIn()) {
				Api.execute(new RemoveFavoriteRequest(post.getId()), new NoopListener());
			}
			return true;
		}
		return false;
	}

	public static boolean isFavorite(long postId, String viewName) {
		return getFavoriteIds(viewName).contains(postId);
	}

	/**
	 * Returns true without calling back when the cache is current, and false after starting a
	 * request whose callback runs later.
	 */
	public static boolean refreshCategories(final String cacheKey, final Callback<CategoryList> callback) {
		if (!needsCategoryRefresh(cacheKey)) {
			return true;
		}
		// Taken before the request, so updates made while it runs still count as newer than the
		// stamp.
		final long startTime = System.currentTimeMillis();
		Api.execute(new CategoryListRequest(cacheKey), new Callback<CategoryList>(callback.getContext(), StringRes.app_error_categories) {
			@Override
			public void onRequestSuccess(CategoryList allCategories) {
				Map<Long, Category> categories = new LinkedHashMap<>();
				Iterator<Category> iterator = allCategories.listIterator();
				while (iterator.hasNext()) {
					Category category = iterator.next();
					// Only in MY_TOP_DEALS, these ids are dropped from both the returned list and
					// the map.
					if (!App.isNot(App.MY_TOP_DEALS)
							&& (category.getId() == 1 || category.getId() == 54 || category.getId() == 56)) {
						iterator.remove();
					} else {
						categories.put(category.getId(), category);
					}
				}
				// Linking runs after the whole map is built, so a parent coming after its child in
				// the response is still found.
				for (Category category : allCategories) {
					category.getChildren();
					Long parentId = category.getParentId();
					if (categories.containsKey(parentId)) {
						Category parent = categories.get(parentId);
						parent.addChild(category);
						category.setParent(parent);
					}
				}
				// Clear and putAll keep the stored map instance. Uncategorized entries in the new
				// data are moved out only on the next categoriesFor call.
				categoriesFor(cacheKey).clear();
				categoriesFor(cacheKey).putAll(categories);
				setLastCategoryUpdate(cacheKey, startTime);
				callback.onRequestSuccess(allCategories);
			}

			@Override
			protected void onFinished(com.octo.android.robospice.persistence.exception.SpiceException exception) {
				callback.onRequestFailure(null);
			}
		});
		return false;
	}

	/**
	 * Lists are searched in map order; an id in several lists returns the first match.
	 */
	public static Category getCategory(long id) {
		for (LinkedHashMap<Long, Category> category : getStore().categories.values()) {
			if (category.containsKey(id)) {
				return category.get(id);
			}
		}
		return null;
	}

	public static Post getPostById(String key, long sourceId) {
		Post post = null;

		// Fixed posts are only checked for the "deals" key.
		if ("deals".equals(key) && getStore().fixedPosts.containsKey(sourceId)) {
			post = getStore().fixedPosts.get(sourceId);
		}

		if (post == null && getStore().posts.containsKey(key)) {
			post = getStore().posts.get(key).get(sourceId);
		}
		// posts of favorites fall back to the top deals list
		if (post == null && App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ) && key != null && key.contains("favorites")) {
			post = getPostById("top_deals", sourceId);
		}

		return post;
	}

	/**
	 * Categories and bonus deals stay untouched.
	 */
	public static void clearAllPosts() {
		getStore().posts.clear();
		getStore().lastPostUpdates.clear();
		getStore().frontPagePostIds.clear();
		getStore().fixedPosts.clear();
	}

	public static void clearPostList(String cacheKey) {
		getStore().posts.remove(cacheKey);
		getStore().lastPostUpdates.remove(cacheKey);
		// Also drops the order and fixed posts, so stale ids don't come back when deals are stored
		// again.
		if ("deals".equals(cacheKey)) {
			getStore().frontPagePostIds.clear();
			getStore().fixedPosts.clear();
		}
	}

	public static void clearBonusDeals() {
		getStore().myBonusDeals.clear();
		getStore().lastMyBonusDealsUpdates.clear();
	}

	/**
	 * Rounds the position up to the next multiple of 15, then counts the pages left: position 20
	 * becomes 30, and with 100 items ceil(70 / 15) = 5. With fewer items than that position, the
	 * result can be zero or negative.
	 */
	public static int pagesLeft(int currentPosition, int totalCount) {
		int nextItemPosition = (((currentPosition % ContentCache.SMALL_PAGE_SIZE > 0)
				? (currentPosition / ContentCache.SMALL_PAGE_SIZE + 1) * ContentCache.SMALL_PAGE_SIZE
				: currentPosition));
		return (int) Math.ceil((double) (totalCount - nextItemPosition) * 1 / ContentCache.SMALL_PAGE_SIZE);
	}
}
