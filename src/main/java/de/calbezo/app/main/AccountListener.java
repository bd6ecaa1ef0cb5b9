/*
 * Forwards account login and logout callbacks as the LOGIN and LOGOUT app events, posted to the
 * active activities with no extra data.
 */
package de.calbezo.app.main;

import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.ui.base.AppEvent;

public class AccountListener implements AccountManager.Listener {

    @Override
    public void onLogin() {
        AppEvent.LOGIN.postToActiveActivities(null, null);
    }

    @Override
    public void onLogout() {
        AppEvent.LOGOUT.postToActiveActivities(null, null);
    }
}
