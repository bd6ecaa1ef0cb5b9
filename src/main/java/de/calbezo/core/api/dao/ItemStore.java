package de.calbezo.core.api.dao;

import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Comment;
import de.calbezo.core.api.model.FeedCategory;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.api.model.Post;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content ContentCache keeps between starts, written as one Java-serialised file (see
 * Meta.getItemManagerFileName). Lists are keyed by their cache key (e.g. "deals", "top_deals",
 * a taxonomy for categories); the update maps hold epoch milliseconds per key.
 */
public class ItemStore implements Serializable {

    private static final long serialVersionUID = 1L;

    /** When each post list was last loaded. */
    public Map<String, Long> lastPostUpdates = new HashMap<>();
    /** When each category list was last loaded. */
    public Map<String, Long> lastCategoryUpdates = new HashMap<>();
    /** Categories per taxonomy, by id, in server order. */
    public Map<String, LinkedHashMap<Long, Category>> categories = new HashMap<>();
    /** Bonus deals per list, by id. */
    public Map<String, Map<Long, MyBonusDeal>> myBonusDeals = new HashMap<>();
    /** When each bonus deal list was last loaded. */
    public Map<String, Long> lastMyBonusDealsUpdates = new HashMap<>();
    /** Posts per list, by id, in list order. */
    public Map<String, Map<Long, Post>> posts = new HashMap<>();
    /** Order of the front page ("deals"); a negative id stands for the fixed post of that id. */
    public List<Long> frontPagePostIds = new ArrayList<>();
    /** Posts pinned to fixed places of the front page, by id. */
    public Map<Long, Post> fixedPosts = new HashMap<>();
    /** The latest comments of all posts, by id. */
    public Map<Long, Comment> comments = new LinkedHashMap<>();
    /** How the feed categories are arranged, from meta.json. */
    public List<FeedCategory> feedCategoryMapping = new ArrayList<>();
}
