package de.calbezo.core.api.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A push device as the app registers it on the push server and keeps it locally. JSON: deviceId,
 * token, notificationsEnabled, doNotDisturb with its quiet hours doNotDisturbFrom and doNotDisturbTill
 * ("HH:mm"; none: all the time), flags {name: boolean} (manual_push_enabled,
 * term_filter_enabled, keyword_filter_enabled), terms [{id, taxonomy}], keywords [{keyword}],
 * and from the server registered.
 */
public class Device {
    private String deviceId;
    private String token;
    private boolean notificationsEnabled = true;
    private Boolean doNotDisturb = Boolean.FALSE;
    private String doNotDisturbFrom;
    private String doNotDisturbTill;
    private Map<String, Boolean> flags = new LinkedHashMap<>();
    private List<DeviceCategory> terms = new ArrayList<>();
    private List<DeviceKeyword> keywords = new ArrayList<>();
    private boolean registered;

    /** For Gson, so that the field defaults above apply to what the JSON leaves out. */
    private Device() {
    }

    /**
     * @param token the push token, or null while none is known
     */
    public Device(String token) {
        this.token = token;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    /** True once the push server has registered the device. */
    public boolean isRegistered() {
        return registered;
    }

    public boolean isNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(boolean enabled) {
        notificationsEnabled = enabled;
    }

    /** The same as {@link #isNotificationsEnabled()}. */
    public boolean isPushEnabled() {
        return isNotificationsEnabled();
    }

    /** The same as {@link #setNotificationsEnabled(boolean)}. */
    public void setPushEnabled(boolean enabled) {
        setNotificationsEnabled(enabled);
    }

    public Boolean getDoNotDisturb() {
        return doNotDisturb;
    }

    /** Switches do-not-disturb on or off, for the quiet hours from till ("HH:mm"). */
    public void setDoNotDisturb(boolean on, String from, String till) {
        doNotDisturb = on;
        doNotDisturbFrom = from;
        doNotDisturbTill = till;
    }

    /** True while do-not-disturb (the push sleep time) is on. */
    public boolean isSleepEnabled() {
        return Boolean.TRUE.equals(doNotDisturb);
    }

    /** The flag's value, or defaultValue while the device has none. */
    public boolean getFlag(String name, boolean defaultValue) {
        Boolean value = flags.get(name);
        return value != null ? value : defaultValue;
    }

    public void setFlag(String name, boolean value) {
        flags.put(name, value);
    }

    /** The same as {@link #getFlag(String, boolean)}. */
    public boolean isFeatureEnabled(String name, boolean defaultValue) {
        return getFlag(name, defaultValue);
    }

    /** The same as {@link #setFlag(String, boolean)}. */
    public void setFeatureEnabled(String name, boolean value) {
        setFlag(name, value);
    }

    public void addTerm(long id, String taxonomy) {
        terms.add(new DeviceCategory(id, taxonomy));
    }

    /** The followed terms of every taxonomy. */
    public List<DeviceCategory> getTerms() {
        return terms;
    }

    /** The followed terms that filter the feed; the same list as {@link #getTerms()}. */
    public List<DeviceCategory> getCategories() {
        return terms;
    }

    /** The live list of followed keywords. */
    public List<DeviceKeyword> getKeywords() {
        return keywords;
    }

    /** Whether the keyword is followed, ignoring case. */
    public boolean hasKeyword(String keyword) {
        for (DeviceKeyword deviceKeyword : keywords) {
            if (deviceKeyword.getKeyword() != null && deviceKeyword.getKeyword().equalsIgnoreCase(keyword)) {
                return true;
            }
        }
        return false;
    }

    public void addKeyword(String keyword) {
        keywords.add(new DeviceKeyword(keyword));
    }

    /**
     * Tidies the device before it is sent: a blank token becomes null, lists and flags are never
     * null, keywords are trimmed, and blank or repeated keywords (ignoring case) and repeated
     * terms are dropped.
     */
    public void normalize() {
        if (token != null) {
            token = token.trim();
            if (token.isEmpty()) {
                token = null;
            }
        }
        if (flags == null) {
            flags = new LinkedHashMap<>();
        }
        List<DeviceCategory> uniqueTerms = new ArrayList<>();
        if (terms != null) {
            for (DeviceCategory term : terms) {
                boolean known = false;
                for (DeviceCategory kept : uniqueTerms) {
                    known |= kept.isSame(term);
                }
                if (!known) {
                    uniqueTerms.add(term);
                }
            }
        }
        terms = uniqueTerms;
        List<DeviceKeyword> uniqueKeywords = new ArrayList<>();
        if (keywords != null) {
            for (DeviceKeyword deviceKeyword : keywords) {
                String keyword = deviceKeyword.getKeyword();
                keyword = keyword != null ? keyword.trim() : "";
                boolean known = keyword.isEmpty();
                for (DeviceKeyword kept : uniqueKeywords) {
                    known |= kept.getKeyword().equalsIgnoreCase(keyword);
                }
                if (!known) {
                    uniqueKeywords.add(new DeviceKeyword(keyword));
                }
            }
        }
        keywords = uniqueKeywords;
    }
}
