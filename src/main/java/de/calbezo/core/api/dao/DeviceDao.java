package de.calbezo.core.api.dao;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.Preferences;

import java.util.ArrayList;
import java.util.List;

import app.res.StringRes;

/**
 * This device as the push server knows it, and the device's list settings, kept in the
 * preferences:
 * <ul>
 * <li>the push device (JSON under key_device) and its server id (key_device_id);</li>
 * <li>whether the device is registered with the app variant (key_push_token_registered): then it
 * is updated under its own id, otherwise registered anew;</li>
 * <li>the category filters: per taxonomy the ids of categories the user took out of the lists
 * (under FeedTypes.getCategoryFilterKey), and the tag ids followed for pushes (key_push_tags);</li>
 * <li>the blocked categories, which no list shows (key_disabled_category_ids).</li>
 * </ul>
 */
public final class DeviceDao {

    private DeviceDao() {
    }

    // the push device

    public static Device getDevice() {
        return Preferences.getObject(StringRes.key_device, Device.class);
    }

    /**
     * Stores the device and, once the server gave it one, its id.
     */
    public static void saveDevice(Device device) {
        Preferences.putObject(StringRes.key_device, device);
        if (device.getDeviceId() != null) {
            Preferences.putString(StringRes.key_device_id, device.getDeviceId());
        }
    }

    /**
     * The stored device with the current push token, ready to register; a new device with that
     * token when none is stored.
     */
    public static Device currentDevice() {
        String token = Preferences.getString(StringRes.key_push_token);
        Device device = getDevice();
        if (device == null) {
            return new Device(token);
        }
        JsonObject json = AppContext.getJsonParser().toJsonTree(device).getAsJsonObject();
        json.addProperty("token", token);
        return AppContext.getJsonParser().fromJson(json, Device.class);
    }

    public static String getDeviceId() {
        return Preferences.getString(StringRes.key_device_id);
    }

    public static boolean hasDeviceId() {
        return !TextUtils.isEmpty(getDeviceId());
    }

    /** True once the push server has registered the stored device. */
    public static boolean isRegistered() {
        Device device = getDevice();
        return device != null && device.isRegistered();
    }

    /**
     * True once the device is registered with the app variant under the current push token, so it
     * is updated under its own id. A new token or a new device clears it.
     */
    public static boolean isVariantDeviceEnabled() {
        return Preferences.getBoolean(StringRes.key_push_token_registered, false);
    }

    // category filters

    /**
     * The taxonomy of the categories a list shows: "user_deals" lists user deal categories,
     * "consulting" advice categories, "magazine" magazine tags, shops and coupons shops, and every
     * other list (e.g. "deals") the deal categories.
     */
    public static String categoryTypeFor(String feedKey) {
        if (feedKey.startsWith(FeedTypes.USER_DEALS)) {
            return FeedTypes.USER_DEAL_CATEGORY;
        } else if (feedKey.startsWith(FeedTypes.CONSULTING)) {
            return FeedTypes.ADVICE_CATEGORY;
        } else if (feedKey.startsWith(FeedTypes.MAGAZINE)) {
            return FeedTypes.MAGAZINE_TAG;
        } else if (feedKey.startsWith(FeedTypes.TOP_SHOPS)) {
            return FeedTypes.SHOP_TOP;
        } else if (feedKey.startsWith(FeedTypes.SHOPS) || feedKey.startsWith(FeedTypes.COUPONS)) {
            return FeedTypes.SHOP;
        }
        return FeedTypes.CATEGORY;
    }

    /**
     * The category ids a list asks the server for: while the user filtered or blocked some of its
     * categories, every other cached category of its taxonomy; otherwise an empty list, which
     * asks for all. For example, with categories 11, 12 and 14 cached and 12 filtered out, "deals"
     * gives ["11", "14"]. The server includes a category's children, so a filtered child leaves
     * its parent out as well: with 14 a child of 12 and 14 filtered out, "deals" gives ["11"].
     */
    public static List<String> categoryIdsFor(String feedKey) {
        String taxonomy = categoryTypeFor(feedKey);
        List<String> excluded = getTermIds(taxonomy);
        for (Long id : getBlockedCategoryIds()) {
            excluded.add(String.valueOf(id));
        }
        for (Category category : ContentCache.categoriesFor(taxonomy).values()) {
            if (category.getParentId() != null && excluded.contains(String.valueOf(category.getId()))) {
                excluded.add(String.valueOf(category.getParentId()));
            }
        }
        List<String> ids = new ArrayList<>();
        boolean filtered = false;
        for (Long id : ContentCache.categoriesFor(taxonomy).keySet()) {
            if (excluded.contains(String.valueOf(id))) {
                filtered = true;
            } else {
                ids.add(String.valueOf(id));
            }
        }
        return filtered ? ids : new ArrayList<String>();
    }

    /**
     * The ids of the categories the user took out of the given list, e.g. "deals".
     */
    public static List<String> getCategoryFilters(String feedKey) {
        return getTermIds(categoryTypeFor(feedKey));
    }

    /**
     * The filtered category ids of a taxonomy; a new empty list when there are none.
     */
    public static List<String> getTermIds(String taxonomy) {
        return Preferences.getObject(FeedTypes.getCategoryFilterKey(taxonomy), new TypeToken<List<String>>() {});
    }

    private static void setTermIds(String taxonomy, List<String> ids) {
        Preferences.putObject(FeedTypes.getCategoryFilterKey(taxonomy), ids, new TypeToken<List<String>>() {});
    }

    /**
     * Whether the category id is filtered out of the taxonomy; defaultValue while no filter was
     * ever stored for it.
     */
    public static boolean isFiltered(String categoryId, String taxonomy, boolean defaultValue) {
        if (!Preferences.contains(FeedTypes.getCategoryFilterKey(taxonomy))) {
            return defaultValue;
        }
        return getTermIds(taxonomy).contains(categoryId);
    }

    /**
     * Takes the category out of its taxonomy's lists, or puts it back.
     */
    public static void toggleFiltered(Category category) {
        String id = String.valueOf(category.getId());
        List<String> ids = getTermIds(category.getType());
        if (!ids.remove(id)) {
            ids.add(id);
        }
        setTermIds(category.getType(), ids);
    }

    public static List<Long> getUnselectedCategoryIds(String taxonomy) {
        List<Long> ids = new ArrayList<>();
        for (String id : getTermIds(taxonomy)) {
            ids.add(Long.parseLong(id));
        }
        return ids;
    }

    public static void setUnselectedCategoryIds(String taxonomy, List<Long> categoryIds) {
        List<String> ids = new ArrayList<>();
        for (Long id : categoryIds) {
            ids.add(String.valueOf(id));
        }
        setTermIds(taxonomy, ids);
    }

    /**
     * The tag ids followed for pushes; a new empty list when there are none.
     */
    public static List<String> getTagIds() {
        return Preferences.getObject(StringRes.key_push_tags, new TypeToken<List<String>>() {});
    }

    // blocked categories

    public static List<Long> getBlockedCategoryIds() {
        return Preferences.getObject(StringRes.key_disabled_category_ids, new TypeToken<List<Long>>() {});
    }

    public static void toggleBlocked(Category category) {
        List<Long> ids = getBlockedCategoryIds();
        if (!ids.remove(Long.valueOf(category.getId()))) {
            ids.add(category.getId());
        }
        Preferences.putObject(StringRes.key_disabled_category_ids, ids, new TypeToken<List<Long>>() {});
    }
}
