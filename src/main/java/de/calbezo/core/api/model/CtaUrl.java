package de.calbezo.core.api.model;

/**
 * The answer of the bonus-deal service's call-to-action request: JSON {url, campaign}, the link
 * that redeems a bonus deal.
 */
public class CtaUrl {
    private String url;
    private String campaign;

    /** The link that redeems the bonus deal. */
    public String getUrl() {
        return url;
    }

    public String getCampaign() {
        return campaign;
    }
}
