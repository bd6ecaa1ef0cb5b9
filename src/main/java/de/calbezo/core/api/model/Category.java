package de.calbezo.core.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A term of one taxonomy (category, post_tag, shop, magazine_tag, beratungscat, userdealcat), as
 * the server sends it from /terms/{type} and inside a post ("category", "shop"). JSON: id, name,
 * type, parentId, description, url, imageUrl, fallbackImageUrl, counter {visible, value},
 * sortOrder, active. The tree (parent and children) is linked on the client after a list is
 * loaded; the server sends only parentId.
 */
public class Category extends BaseCategory {
    private static final long serialVersionUID = 1L;

    private String name;
    private String type;
    private Long parentId;
    private String description;
    private String url;
    private String imageUrl;
    private String fallbackImageUrl;
    private Counter counter;
    private int sortOrder;
    private boolean active = true;

    private Category parent;
    private List<Category> children = new ArrayList<>();

    /** For Gson, so that the field defaults above apply to what the JSON leaves out. */
    private Category() {
    }

    public Category(long id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Count of posts shown beside a category, when the server marks it visible. */
    public static class Counter implements Serializable {
        private static final long serialVersionUID = 1L;

        private boolean visible;
        private int value;

        public boolean isVisible() {
            return visible;
        }

        public int getValue() {
            return value;
        }
    }

    /** "name - id", or "prefix - name - id" with a prefix; null without a category. */
    public static String toTrackingLabel(String prefix, Category category) {
        if (category == null) {
            return prefix;
        }
        String label = category.getName() + " - " + category.getId();
        return prefix == null ? label : prefix + " - " + label;
    }

    public String getName() {
        return name;
    }

    /** The taxonomy, e.g. "shop". */
    public String getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFallbackImageUrl() {
        return fallbackImageUrl;
    }

    public Counter getCounter() {
        return counter;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public boolean isActive() {
        return active;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Category getParent() {
        return parent;
    }

    public void setParent(Category parent) {
        this.parent = parent;
    }

    /** The live list of children. */
    public List<Category> getChildren() {
        return children;
    }

    public void addChild(Category child) {
        children.add(child);
    }

    /** The active children, for pickers. */
    public List<Category> getSubCategories() {
        return getSubCategories(true);
    }

    /**
     * @param activeOnly true gives a new list of the active children; false gives the live list
     *                   of all children, which callers may change
     */
    public List<Category> getSubCategories(boolean activeOnly) {
        if (!activeOnly) {
            return children;
        }
        List<Category> result = new ArrayList<>();
        for (Category child : children) {
            if (child.isActive()) {
                result.add(child);
            }
        }
        return result;
    }

    /** The name, as adapters and spinners show it. */
    @Override
    public String toString() {
        return name;
    }
}
