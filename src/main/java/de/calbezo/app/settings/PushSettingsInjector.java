package de.calbezo.app.settings;

import de.calbezo.core.api.Repository;

public final class PushSettingsInjector {

    /**
     * Writes the field directly, so PushSettingsActivity.repository must stay visible in this
     * package.
     */
    public static void injectRepository(PushSettingsActivity instance, Repository repository) {
        instance.repository = repository;
    }
}
