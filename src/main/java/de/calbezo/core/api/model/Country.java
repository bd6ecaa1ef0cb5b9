package de.calbezo.core.api.model;

/**
 * The server settings of one country the app can run for.
 */
public class Country {

    /** The base URLs of the Retrofit 1 services. */
    public static class Urls {
        /** Base URL of the main API (MainApiService). */
        public String defaultEndpoint;
        /** Base URL of the bonus-deal service (MyBonusDealsApiService). */
        public String bonusDealsEndpoint;
    }
}
