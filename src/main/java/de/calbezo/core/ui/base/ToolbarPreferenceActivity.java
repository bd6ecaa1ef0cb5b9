package de.calbezo.core.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;
import android.widget.Toolbar;

import app.res.R;

import de.calbezo.core.base.Action;

/**
 * A settings screen under a toolbar: the preferences of getPreferenceXmlId, titled with
 * getTitleResId. Preferences are addressed by the string resource of their key.
 */
public abstract class ToolbarPreferenceActivity extends PreferenceActivity {

    /** Tracks each change of a preference with its action and the new value. */
    protected static class TrackingChangeListener implements Preference.OnPreferenceChangeListener {
        private final Action action;

        public TrackingChangeListener(Action action) {
            this.action = action;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            action.track(String.valueOf(newValue));
            return true;
        }
    }

    /** The title of the screen. */
    protected abstract int getTitleResId();

    /** The preferences shown. */
    protected abstract int getPreferenceXmlId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preference);
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setActionBar(toolbar);
        }
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(getTitleResId());
        addPreferencesFromResource(getPreferenceXmlId());
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /** The preference stored under a key string resource, or null. */
    protected Preference getPreference(int keyRes) {
        return findPreference(getString(keyRes));
    }

    protected void setPreferenceClickListener(int keyRes, Preference.OnPreferenceClickListener listener) {
        Preference preference = getPreference(keyRes);
        if (preference != null) {
            preference.setOnPreferenceClickListener(listener);
        }
    }

    /** Tracks the changes of a preference with the action. */
    protected void trackPreference(int keyRes, Action action) {
        Preference preference = getPreference(keyRes);
        if (preference != null) {
            preference.setOnPreferenceChangeListener(new TrackingChangeListener(action));
        }
    }

    public Intent createIntent(Class<?> activityClass) {
        return new Intent(this, activityClass);
    }
}
