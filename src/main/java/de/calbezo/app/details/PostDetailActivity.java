/*
 * Shows one post's detail screen. loadContent looks the post up in ContentCache, first by category
 * and id and then by id alone. It then styles the collapsing toolbar and the header views by the
 * post's kind, or, when there is no collapsing toolbar, styles the plain toolbar for one app
 * variant. Finally it hands the post to the SlidingDetailViewsContainer built in onCreate. App
 * events, back presses and configuration changes are also forwarded to that container, so every
 * override below relies on the field set in onCreate.
 */
package de.calbezo.app.details;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import app.res.R;
import de.calbezo.core.api.ColorRes;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.SlidingDetailViewsContainer;
import de.calbezo.core.api.App;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.base.DetailActivity;

import net.opacapp.multilinecollapsingtoolbar.CollapsingToolbarLayout;
import app.res.values.LayoutRes;
import app.res.values.DimenRes;

public class PostDetailActivity extends DetailActivity {
	
	private SlidingDetailViewsContainer detailViews;

	@Override
	protected int getLayoutRes() {
		return LayoutRes.activity_post_detail;
	}

	@Override
	protected boolean hasSpecialTheme() {
		return App.is(App.CHINA_GADGETS);
	}
	
	@Override
	protected void showDefaultScreen() {
		LinkRouter.openCategory(-1L, this);
	}

    @Override
    public void closeScreen() {
		finish();
    }
    
    @Override
	protected Screen getScreenFor(String key) {
		return Screen.POST_DETAILS;
	}

    @Override
    protected void requestFeatures() {
    	// let the action bar overlay the content
    	if(App.isNot(App.MY_TOP_DEALS))
    		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    }
	
	@Override
    protected void loadContent(String category, long postId) {
        // The id-only lookup is the fallback when the post is not cached under this category.
        // newPost may still be null, and then every branch below uses defaults: both header views
        // stay visible and the title is empty.
        final Post post = ContentCache.getPostById(category, postId);
        Post newPost = post;
        if (newPost == null)
            newPost = ContentCache.getPost(postId);
        
        CollapsingToolbarLayout toolbarLayout = getCollapsingToolbar();
        if(toolbarLayout != null) {
        	
			final Post calendarPost = newPost;
			final boolean isBonusDeal = (calendarPost != null && calendarPost.isBonusDeal());
	        final boolean isConsultation = (calendarPost != null && calendarPost.isConsultation());
			// Consultations hide both the header image and the info view. Bonus deals hide only
			// the info view.
			getHeaderImageView().setVisibility(isConsultation ? View.GONE : View.VISIBLE);
			getHeaderInfoView().setVisibility(isBonusDeal || isConsultation ? View.GONE : View.VISIBLE);
	        // For bonus deals the toolbar keeps whatever title and background it already has.
	        if (!isBonusDeal) {
	        	getCollapsingToolbar().setTitle(newPost != null ? newPost.getTitle().replace('\n', ' ') : "");
	    		// Consultations get the primary colour. Other posts get a transparent background,
	    		// which is the case in which the header image stays visible.
	    		getCollapsingToolbar().setBackgroundColor(AppContext.getColor(isConsultation ? ColorRes.primary : android.R.color.transparent));
	    	}
        } else if(getToolbar() != null && App.is(App.MY_TOP_DEALS)) {
        	getToolbar().setTitle(newPost != null ? newPost.getTitle().replace('\n', ' ') : "");
        	getToolbar().setBackgroundColor(AppContext.getColor(ColorRes.primary));
        	getToolbar().setTitleTextColor(AppContext.getColor(ColorRes.title));
        }
        
		// Only a post that was found clears its push marker. detailViews still receives a null
		// post when nothing was found.
		if(newPost != null)
			ContentCache.removePushNewPost(newPost.getId());
		detailViews.showPost(category, newPost);
    }

	@Override
	protected int getImageMinHeight() {
		return TextUtils.equals(getFeedKey(), "bonus_deals") ? AppContext.getResources().getDimensionPixelSize(DimenRes.detail_image_min_height_bonus) :
			super.getImageMinHeight();
	}

	@Override
	protected synchronized void onAppEvent(AppEvent event, final Intent intent) {

		// The container sees every event before this activity's own switch and before the
		// superclass.
		detailViews.onAppEvent(event, intent);
		
        switch (event) {
        case REFRESH_FAVORITES:
            // REFRESH_FAVORITES is stored as pending together with its intent before the
            // superclass handles it.
            event.setPending(intent);
            break;
        default:
            break;
        }

        super.onAppEvent(event, intent);
    }
	
	protected final boolean isSliding() {
		return detailViews.isCommentsOpen();
	}

	@Override
	public void onBackPressed() {
		// The container gets the first chance at the back press. The default back behaviour runs
		// only when it returns false.
		if(!detailViews.handleBack())
			super.onBackPressed();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		detailViews.onConfigurationChanged();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		detailViews = new SlidingDetailViewsContainer(this);
	}
}
