package de.calbezo.core.api.model;

/**
 * The answer of the bonus-deal service's call-to-action request: JSON {url, campaign}, the link
 * that redeems a bonus deal.
 */
public class CtaUrl {
}
