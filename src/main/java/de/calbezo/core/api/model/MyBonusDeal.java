package de.calbezo.core.api.model;

import de.calbezo.core.base.Identifiable;

import java.io.Serializable;
import java.util.Date;

/**
 * A bonus deal of the bonus-deal service (MONSTER_DEALZ). JSON: id, label, title, description,
 * conditions, brand, campaign, host, imageUrl, validUntil.
 */
public class MyBonusDeal implements Identifiable, Serializable {
    private static final long serialVersionUID = 1L;

    private long id;
    private String label;
    private String title;
    private String description;
    private String conditions;
    private String brand;
    private String campaign;
    private String host;
    private String imageUrl;
    private Date validUntil;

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

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /** The conditions of the bonus, as plain text. */
    public String getConditions() {
        return conditions;
    }

    public String getBrand() {
        return brand;
    }

    /** The campaign that redeems the bonus (see BonusDealCtaRequest). */
    public String getCampaign() {
        return campaign;
    }

    /** The host the campaign's offer is on. */
    public String getHost() {
        return host;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    /** The last day of the offer, null when it does not end. */
    public Date getValidUntil() {
        return validUntil;
    }
}
