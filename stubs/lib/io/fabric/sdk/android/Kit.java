/*
 * Stand-in for io.fabric.sdk.android.Kit of Fabric (shipped with Crashlytics), which is not served.
 * Only what the app uses: the base type of the kits handed to Fabric.with.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

    /** Called once by Fabric.with with the application context. */
    protected void onInit(Context context) {
    }
}
