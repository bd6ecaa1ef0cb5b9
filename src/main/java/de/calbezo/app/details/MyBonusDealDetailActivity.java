package de.calbezo.app.details;

import android.content.res.Configuration;
import android.view.View;
import android.widget.ImageView;

import app.res.R;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.MyBonusDeal;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.ui.base.DetailActivity;

/**
 * The personal bonus deals one by one (list "my_bonus_deals"), opened from their list while the
 * main screen is narrow. The header shows the picture and the bonus of the deal on screen. Once
 * the layout is wide, the main screen shows the deal beside its list, so this one closes.
 */
public class MyBonusDealDetailActivity extends DetailActivity {

    @Override
    protected Screen getScreenFor(String key) {
        return Screen.MY_BONUS_DEAL_DETAILS;
    }

    @Override
    protected void loadContent(String key, long id) {
        MyBonusDeal deal = ContentCache.getBonusDeal(id);
        if (deal == null) {
            deal = ContentCache.getBonusDealById(id);
        }
        if (getCollapsingToolbar() != null) {
            getCollapsingToolbar().setTitle(deal != null ? deal.getLabel() : "");
        } else if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(deal != null ? deal.getLabel() : "");
        }
        View header = getHeaderImageView();
        if (header instanceof ImageView && deal != null) {
            ImageLoader.load(this, deal.getImageUrl(), (ImageView) header, null, R.drawable.default_thumb, null);
        }
    }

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
