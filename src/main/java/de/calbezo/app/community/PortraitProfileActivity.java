package de.calbezo.app.community;

import android.content.res.Configuration;

/**
 * A user profile opened from the chat while the main screen is narrow (MainActivity's detail type
 * "chat"). Once the layout is wide, the main screen shows the profile beside its list, so this one
 * closes.
 */
public class PortraitProfileActivity extends ProfileActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (shouldFinish()) {
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shouldFinish()) {
            finish();
        }
    }
}
