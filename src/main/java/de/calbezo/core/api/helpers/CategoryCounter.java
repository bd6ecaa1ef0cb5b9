package de.calbezo.core.api.helpers;

import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.DeviceCategory;
import de.calbezo.core.base.Action;

import java.util.Collection;
import java.util.Set;

/**
 * Counts what a device follows in the feed, for the myfeed user properties.
 */
public final class CategoryCounter {

    private CategoryCounter() {
    }

    /** How many of the followed terms are feed categories (ids in categoryIds). */
    public static int count(Collection<DeviceCategory> terms, Set<Long> categoryIds) {
        int count = 0;
        if (terms != null) {
            for (DeviceCategory term : terms) {
                if (categoryIds.contains(term.getId())) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Sends the device's followed category and keyword counts as user properties. */
    public static void update(Device device) {
        if (App.useUserProperties() && App.isFeedEnabled() && device != null) {
            Action.setUserProperty("myfeed_category_count", count(device.getTerms(), ContentCache.getCategoryIds()));
            Action.setUserProperty("myfeed_keyword_count", device.getKeywords() != null ? device.getKeywords().size() : 0);
        }
    }
}
