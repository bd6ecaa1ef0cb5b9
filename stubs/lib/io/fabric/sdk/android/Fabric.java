/*
 * Stand-in for io.fabric.sdk.android.Fabric (shipped with Crashlytics), which is not served. Only
 * the member the app calls: with(Context, Kit...) starts each kit once.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

    private static Fabric singleton;

    private final List<Kit> kits = new ArrayList<>();

    private Fabric() {
    }

    /**
     * The first call starts the given kits; later calls return the running instance unchanged,
     * as the library does.
     */
    public static synchronized Fabric with(Context context, Kit... kits) {
        if (singleton == null) {
            Fabric fabric = new Fabric();
            Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            for (Kit kit : kits) {
                if (kit != null) {
                    fabric.kits.add(kit);
                    kit.onInit(appContext);
                }
            }
            singleton = fabric;
        }
        return singleton;
    }
}
