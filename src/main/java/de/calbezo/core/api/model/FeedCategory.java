package de.calbezo.core.api.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the feed category mapping in meta.json: a category shown in the feed filter, either
 * under a parent or with its own children. JSON: categoryId, parentId, childIds.
 */
public class FeedCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private long categoryId;
    private Long parentId;
    private List<Long> childIds = new ArrayList<>();

    public long getCategoryId() {
        return categoryId;
    }

    public boolean hasParent() {
        return parentId != null && parentId > 0;
    }

    /** The parent's id, 0 without a parent. */
    public long getParentId() {
        return parentId != null ? parentId : 0L;
    }

    public boolean hasChildren() {
        return childIds != null && !childIds.isEmpty();
    }

    public List<Long> getChildIds() {
        return childIds;
    }
}
