package de.calbezo.core.api.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's meta.json. JSON: latestVersionCode, updateInfo, listsUpdated and assetsUpdated (epoch
 * milliseconds), feedCategories [{categoryId, parentId, childIds}], assets and extraAssets (paths
 * relative to the data URL), lastUpdates {taxonomy: epoch ms}, durations {list key: cache
 * duration in ms}.
 */
public class MetaData {
    /** How long a list stays cached when meta.json names no duration for it: 15 minutes. */
    public static final long DEFAULT_DURATION = 15 * 60 * 1000L;

    private int latestVersionCode;
    private String updateInfo;
    private long listsUpdated;
    private long assetsUpdated;
    private List<FeedCategory> feedCategories = new ArrayList<>();
    private List<String> assets = new ArrayList<>();
    private List<String> extraAssets = new ArrayList<>();
    private Map<String, Long> lastUpdates = new HashMap<>();
    private Map<String, Long> durations = new HashMap<>();

    public int getLatestVersionCode() {
        return latestVersionCode;
    }

    public String getUpdateInfo() {
        return updateInfo;
    }

    public long getListsUpdated() {
        return listsUpdated;
    }

    public long getAssetsUpdated() {
        return assetsUpdated;
    }

    public List<FeedCategory> getFeedCategories() {
        return feedCategories;
    }

    public List<String> getAssets() {
        return assets;
    }

    public List<String> getExtraAssets() {
        return extraAssets;
    }

    /** When the server last changed the terms of a taxonomy, 0 if it does not say. */
    public long getLastUpdate(String taxonomy) {
        Long time = lastUpdates != null ? lastUpdates.get(taxonomy) : null;
        return time != null ? time : 0L;
    }

    /** How long the list under listKey stays cached, DEFAULT_DURATION if meta.json does not say. */
    public long getDuration(String listKey) {
        Long duration = durations != null ? durations.get(listKey) : null;
        return duration != null ? duration : DEFAULT_DURATION;
    }
}
