/*
 * Listener for app start and stop events, optionally tagged with a tracker key, and for updates of
 * Meta.
 */
package de.calbezo.core.api;

import android.content.Context;

public interface AppMetaCallbacks {

	void onAppStarted(Context context);
	void onAppStopped(Context context);
	void onMetaUpdated();

	void onAppStartedWithKey(Context context, String trackerKey);
	void onAppStoppedWithKey(Context context, String trackerKey);

}
