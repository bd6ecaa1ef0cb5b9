/*
 * Supplies application classes that start the app as another build variant would under
 * Robolectric. Each subclass hands one App constant to VariantApp, whose resources answer that
 * constant's ordinal for app_ordinal and pass every other lookup to the app's own resources.
 * VariantApp also listens to its activities' lifecycle and records each live activity's stage, so
 * that onTerminate can take every one still alive through its remaining steps and reset the static
 * Config flags before the next test's app starts.
 */
package de.calbezo.app;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import de.calbezo.app.main.DealApp;
import de.calbezo.core.api.App;
import de.calbezo.core.api.IntegerRes;
import de.calbezo.core.ui.base.Config;

/**
 * The app as the build of another variant starts it (for {@code @Config(application = ...)}): its
 * app_ordinal resource names that variant, everything else is the app's own.
 */
public final class Variants {

    /**
     * Only holds the nested application classes; nothing creates a Variants.
     */
    private Variants() {
    }

    /**
     * Reports App.CHINA_GADGETS's ordinal as app_ordinal; the three classes below do the same for
     * their own constants.
     */
    public static class ChinaGadgets extends VariantApp {
        public ChinaGadgets() {
            super(App.CHINA_GADGETS);
        }
    }

    public static class MyTopDeals extends VariantApp {
        public MyTopDeals() {
            super(App.MY_TOP_DEALS);
        }
    }

    public static class MonsterDealz extends VariantApp {
        public MonsterDealz() {
            super(App.MONSTER_DEALZ);
        }
    }

    public static class MeinBaby123 extends VariantApp {
        public MeinBaby123() {
            super(App.MEIN_BABY_123);
        }
    }

    public abstract static class VariantApp extends DealApp implements Application.ActivityLifecycleCallbacks {
        private final App variant;
        /**
         * Built on the first getResources call and then reused, so every later caller gets the
         * same wrapper.
         */
        private Resources resources;
        /** The app's live activities and how far each came: 1 created, 2 started, 3 resumed. */
        private final Map<Activity, Integer> alive = new LinkedHashMap<>();

        VariantApp(App variant) {
            this.variant = variant;
            // Registering in the constructor lets the map track activities from the first one the
            // test creates.
            registerActivityLifecycleCallbacks(this);
        }

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // The wrapper shares the base's assets, display metrics and configuration, so only
                // getInteger answers differently.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public int getInteger(int id) {
                        return id == IntegerRes.app_ordinal ? variant.ordinal() : super.getInteger(id);
                    }
                };
            }
            return resources;
        }

        /**
         * The test's app ends: the next test's app starts as the first variant, with no toolbar logo
         * and with the submit action,
         * and this variant's activities end with it, so that no later test's events reach them.
         */
        @Override
        public void onTerminate() {
            Config.titleRes = 0;
            Config.featureEnabled = true;
            // Iterates over a copy because pause, stop and destroy call back into this class and
            // change alive during the loop. For example, a resumed activity (3) is paused, stopped
            // and destroyed in that order, while one that was only created (1) is just destroyed.
            for (Map.Entry<Activity, Integer> live : new ArrayList<>(alive.entrySet())) {
                // Reads the ActivityController held in the shadow's controller field by
                // reflection.
                ActivityController<?> controller = ReflectionHelpers.getField(Shadows.shadowOf(live.getKey()), "controller");
                if (live.getValue() == 3) {
                    controller.pause();
                }
                if (live.getValue() >= 2) {
                    controller.stop();
                }
                controller.destroy();
            }
            // The base class's termination runs last, after every tracked activity has been
            // destroyed.
            super.onTerminate();
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
            alive.put(activity, 1);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            alive.put(activity, 2);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            alive.put(activity, 3);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            // A paused activity is still started, so it drops back to 2; a stopped one drops to 1
            // below.
            alive.put(activity, 2);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            alive.put(activity, 1);
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Destroyed activities leave the map, so onTerminate never ends one twice.
            alive.remove(activity);
        }
    }
}
