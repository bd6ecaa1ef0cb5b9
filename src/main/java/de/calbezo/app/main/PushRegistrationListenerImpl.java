/*
 * When push registration is needed, posts PUSH_DISABLED to the current activity only.
 */
package de.calbezo.app.main;

import de.calbezo.core.api.push.PushManager;
import de.calbezo.core.ui.base.AppEvent;

public class PushRegistrationListenerImpl implements PushManager.RegistrationListener {

    @Override
    public void onRegistrationNeeded() {
        AppEvent.PUSH_DISABLED.postToCurrentActivity();
    }
}
