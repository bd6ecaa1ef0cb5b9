/*
 * Stand-in for com.crashlytics.android.Crashlytics, which is not served. Only the members the app
 * calls. Instead of sending reports, they go to the device log (android.util.Log, tag
 * "Crashlytics") once the kit has been started through Fabric.with and its core is not disabled.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    private static volatile Crashlytics instance;

    private final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected void onInit(Context context) {
        instance = this;
    }

    /** Records a non-fatal exception. */
    public static void logException(Throwable throwable) {
        if (isReporting() && throwable != null) {
            Log.e(TAG, "Non-fatal exception", throwable);
        }
    }

    /** Records a log line that would be sent with the next report. */
    public static void log(String msg) {
        if (isReporting()) {
            Log.i(TAG, String.valueOf(msg));
        }
    }

    private static boolean isReporting() {
        Crashlytics kit = instance;
        if (kit == null) {
            Log.w(TAG, "Crashlytics is not started; call Fabric.with first. The record is dropped.");
            return false;
        }
        return !kit.core.isDisabled();
    }

    public static class Builder {

        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }
}
