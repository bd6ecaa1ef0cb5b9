package de.calbezo.core.api.model;

import de.calbezo.core.base.Identifiable;

import java.io.Serializable;

/**
 * A bonus deal of the bonus-deal service (MONSTER_DEALZ). JSON: id, label, title, description,
 * conditions, brand, campaign, host, imageUrl, validUntil.
 */
public class MyBonusDeal implements Identifiable, Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String label;

    /** "label - id". */
    public static String toTrackingLabel(long id, String label) {
        return label + " - " + id;
    }

    @Override
    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }
}
