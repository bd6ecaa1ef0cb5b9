package de.calbezo.app.settings;

import android.os.Bundle;
import android.preference.PreferenceGroup;
import android.preference.TwoStatePreference;

import de.calbezo.core.api.App;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.ToolbarPreferenceActivity;

import app.res.R;
import app.res.StringRes;

/**
 * The app's settings, each one a value the app reads through Preferences: list or grid layout,
 * expired deals, comment order, shaking for a random deal and its sensitivity, and tracking.
 * Lists take the layout and the expired deals when they are built.
 */
public class SettingsActivity extends ToolbarPreferenceActivity {

    @Override
    protected int getTitleResId() {
        return StringRes.menu_settings;
    }

    @Override
    protected int getPreferenceXmlId() {
        return R.xml.settings;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the comments' order starts as the app's own default, as the comment lists read it
        ((TwoStatePreference) getPreference(StringRes.key_basic_comments_ascending)).setChecked(
                Preferences.getBoolean(StringRes.key_basic_comments_ascending, App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS)));
        PreferenceGroup basic = (PreferenceGroup) findPreference("settings_basic");
        // only MY_TOP_DEALS leaves expired deals out of its lists
        if (App.isNot(App.MY_TOP_DEALS)) {
            basic.removePreference(getPreference(StringRes.key_basic_show_expired));
        }
        // only CHINA_GADGETS opens a random deal on a shake
        if (App.isNot(App.CHINA_GADGETS)) {
            basic.removePreference(getPreference(StringRes.key_basic_shake_sensitivity));
            basic.removePreference(getPreference(StringRes.key_basic_shake));
        }
    }
}
