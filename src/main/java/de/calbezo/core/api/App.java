/*
 * Identifies which app variant this build is and answers feature questions for it. setup reads an
 * ordinal from an integer resource and stores the matching constant in a static field. which and
 * every feature check read that field, so setup must run first.
 */
package de.calbezo.core.api;

import android.content.Context;

public enum App {
	DEAL_DOCTOR,
	CHINA_GADGETS,
	MY_TOP_DEALS,
	MONSTER_DEALZ,
	MEIN_BABY_123;

	/**
	 * Null until setup runs, so is() returns false for every argument before then.
	 */
	private static App instance;


	public static boolean isChatEnabled() {
		return is(DEAL_DOCTOR, MONSTER_DEALZ);
	}

	public static boolean isFeedEnabled() {
		return is(DEAL_DOCTOR, MY_TOP_DEALS);
	}

	public static boolean hasUserProfiles() {
		// Lists all five constants, so it returns true for any variant once setup has run.
		return is(DEAL_DOCTOR, MY_TOP_DEALS, MONSTER_DEALZ, CHINA_GADGETS, MEIN_BABY_123);
	}

	public static boolean useUserProperties() {
		return is(DEAL_DOCTOR, MY_TOP_DEALS, MONSTER_DEALZ);
	}

	public static boolean isCommentingDisallowedAsGuest() {
		return is(DEAL_DOCTOR);
	}
	public static void setup(Context context) {
		// The resource value indexes values(), so it must be between 0 and 4. Reordering the
		// constants changes which variant each value selects.
		instance = App.values()[context.getResources().getInteger(IntegerRes.app_ordinal)];
	}

	public static App which() {
		return instance;
	}

	/**
	 * True if instance equals any argument. With no arguments it returns false.
	 */
	public static boolean is(App... others) {
		for (App other : others) {
			if (other == instance) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNot(App... others) {
		return !is(others);
	}

}
