package de.calbezo.app.details;

import android.content.res.Configuration;

/**
 * The post details opened from a list while the main screen is narrow (MainActivity's detail
 * type for posts). Once the layout is wide, the main screen shows the post beside its list, so
 * this one closes.
 */
public class PortraitPostDetailActivity extends PostDetailActivity {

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
