/*
 * Base page for a single post. onViewCreated resolves the post from the cache and lets the
 * subclass hooks bindViews, updatePost and renderPost fill the views. It then either shows the
 * cached content or marks a reload for onResume. reloadPost asks the post to reload itself, merges
 * the result into ContentCache and redraws. The loading and reloadOnResume flags carry an
 * unfinished reload across a pause and resume. For one app variant, showPost builds keyword chips.
 * A tap toggles that keyword on the device record and registers the device through the repository,
 * while keywordUpdating blocks further toggles. handleUrl resolves links that point into the app
 * to another post page and opens all other links externally.
 */
package de.calbezo.app.details;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.octo.android.robospice.persistence.exception.SpiceException;

import app.res.R;
import de.calbezo.core.api.ColorRes;
import app.res.StringRes;
import app.res.common.page.ContentPage;

import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.core.api.Api;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Callback;
import de.calbezo.core.api.FeedTypes;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.helpers.CategoryCounter;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.api.model.Device;
import de.calbezo.core.api.model.DeviceKeyword;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.NetworkUtils;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.ui.base.AppEvent;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;

import java.util.Iterator;

import javax.inject.Inject;
import app.res.values.IdRes;

public abstract class PostDetailPage extends ContentPage {
	
	@Inject
	Repository repository;
	
	private ViewGroup contentLayout;
	private Post post;
	/**
	 * loading is true while a reloadPost request is running. reloadOnResume asks for a reload at
	 * the next onResume; it is set when the post has no content or when onPause interrupts a
	 * reload.
	 */
	private boolean reloadOnResume, loading;
	private boolean typeExpanded;
	private boolean keywordUpdating;
	private ChipGroup keywordsGroup;
	
	@Override
	protected int getHeaderOffset() {
		return -1;
	}
	
	@Override
	protected int getExtraPadding() {
		return 0;
	}
	
	/**
	 * Compares each chip's text with the device's keywords: held keywords get the active colour
	 * and a check icon, all others the inactive colour and an add icon. This assumes every child
	 * of keywordsGroup is a Chip.
	 */
	private void updateKeywordChips(Device device) {
		for(int i = 0; i < keywordsGroup.getChildCount(); i++) {
			Chip chip = (Chip)keywordsGroup.getChildAt(i);
			if(device.hasKeyword(chip.getText().toString())) {
				chip.setChipBackgroundColorResource(ColorRes.myfeed_keyword_active);
				chip.setCloseIcon(getResources().getDrawable(R.drawable.ic_check_24dp));
			} else {
				chip.setChipBackgroundColorResource(ColorRes.myfeed_keyword_inactive);
		    	chip.setCloseIcon(getResources().getDrawable(R.drawable.ic_add_24dp));
			}
		}
	}
	
	@Override
    public String getSubtitle() {
        return null;
    }

	@Override
	protected String getToolbarTitle() {
		return null;
	}
	
	@Override
	public boolean shouldShowHeader() {
		return false;
	}
	
	protected abstract void bindViews(View root);
	protected abstract void renderPost(Post post, String text);
	protected abstract void updatePost(Post post);
	
	private void toggleKeyword(String keyword) {
		if (keywordUpdating)
    		return;
		// Set before any change so that chip taps during the pending registration are ignored. The
		// request observers clear it again.
		keywordUpdating = true;
		Device device = DeviceDao.getDevice();
		// A null keyword list counts as zero keywords. This count feeds the preference decision
		// below.
		int keywordsBefore = (device.getKeywords() == null ? 0 : device.getKeywords().size());
		boolean deleted = false;
		if(device.hasKeyword(keyword)) {
			// Every entry that matches while ignoring case is removed, so the same keyword stored
			// with different letter case is removed in full.
			for (Iterator<DeviceKeyword> it = device.getKeywords().iterator(); it.hasNext();) {
				if(it.next().getName().equalsIgnoreCase(keyword)) {
					it.remove();
					deleted = true;
				}
			}
			if(!deleted) // keyword string not found, stop update here
				return;
			// track keyword removed event
			Action.DETAIL_KEYWORD_REMOVED.track();
		} else {
			device.addKeyword(keyword);
			// track keyword added event
			Action.DETAIL_KEYWORD_ADDED.track();
		}
		// update my feed preference
		boolean keywordsEnabled = Preferences.getBoolean(StringRes.key_feed_keywords_enabled, false);
		int keywordsAfter =  device.getKeywords().size();
		// Example: filter enabled and the last keyword removed (after 0) turns it off. Filter
		// disabled, before 0 and after 1 turns it on. Filter enabled with 2 keywords and one
		// removed (after 1) leaves it unchanged.
		boolean keywordsEnabledNew = ((keywordsEnabled && keywordsAfter == 0) ? false :
			((!keywordsEnabled && keywordsBefore == 0 && keywordsAfter > 0) ? true : keywordsEnabled));
		// The preference is written only when the value changes. The device flag is written only
		// for a registered device.
		if(keywordsEnabledNew != keywordsEnabled) {
			Preferences.putBoolean(StringRes.key_feed_keywords_enabled, keywordsEnabledNew);
			if(device.isRegistered())
				device.setFlag("keyword_filter_enabled", keywordsEnabledNew);
		}
    	CompositeDisposable disposables = getDisposables();
    	// The registration runs on the io scheduler, and its result is delivered on the main
    	// thread so the observers can update the chips.
    	Single<Device> observable = repository
				.registerDevice(device)
				.subscribeOn(io.reactivex.schedulers.Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
    	io.reactivex.observers.DisposableSingleObserver<Device> observer = new io.reactivex.observers.DisposableSingleObserver<Device>() {
					@Override
					public void onSuccess(Device device) {
						// The chips are recoloured from the device the server returned, and the
						// category counter is updated from it.
						updateKeywordChips(device);
						CategoryCounter.update(device);
						
						keywordUpdating = false;
					}

					@Override
					public void onError(Throwable error) {
						AppLog.error(error);
						showMessage(StringRes.app_error_default);
						// On failure the chips are redrawn from DeviceDao's current device.
						updateKeywordChips(DeviceDao.getDevice());
						
						keywordUpdating = false;
					}
    			};
    	observable.subscribeWith(observer);
    	// Adding the observer to the page's CompositeDisposable ties the request to the page's
    	// other subscriptions.
    	disposables.add(observer);
    }
	
	@Override
	protected void onViewCreated(View root) {
		// An item id of 0 skips all setup, including super.onViewCreated, so contentLayout and
		// keywordsGroup stay null.
		if(getItemId() == 0)
			return;
		
		super.onViewCreated(root);
		// The feed-specific lookup runs only when a feed key is known. Otherwise, or when it
		// misses, the post is looked up by id alone.
		String category = getFeedKey();
		if(category != null)
			post = ContentCache.getPostById(category, getItemId());
		if(post == null)
			post = ContentCache.getPost(getItemId());

		bindViews(root);
		
		contentLayout = root.findViewById(IdRes.llContent);
		keywordsGroup = contentLayout.findViewById(IdRes.cgKeywords);
		if(post != null) {
			updatePost(post);
			
			// Without content, the post is reloaded when onResume next sees reloadOnResume.
			if(post.getContent() != null)
    			showPost(post);
			else
				reloadOnResume = true;
			
			if(App.is(App.MY_TOP_DEALS) && !post.isBonusDeal()) {
				TextView tvType = root.findViewById(IdRes.tvFlagType);
				if(tvType != null) {
					typeExpanded = false;
					LinkRouter.bindFlagType(post, tvType);
					tvType.setOnClickListener(
            			v -> {
            				if(post != null && post.getFlagLabel() != null) {
            					// Each tap switches the label between the short flag label and the
            					// flag description. A post without a flag label ignores taps.
            					typeExpanded = !typeExpanded;
            					tvType.setText(typeExpanded ? post.getFlagDescription() : post.getFlagLabel());
            				}
						});
					tvType.setVisibility(post.isBonusDeal() ? View.GONE : View.VISIBLE);
				}
			}
		} else {
			// No post was found, so a placeholder post built from the API error string is shown in
			// its place.
			Post postTmp = new Post(AppContext.getResources().getString(StringRes.app_error_api));
			updatePost(postTmp);
			showPost(postTmp);
		}
	}
	
	@Override
	public void onAttach(Context context) {
		// Injection runs before super.onAttach, so repository is set before any later lifecycle
		// step uses it.
		AndroidSupportInjection.inject(this);
		super.onAttach(context);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// A reload still in flight has its cached data removed and is redone on the next onResume.
		if(loading) {
			Api.removeData(Post.class, ContentCache.postKey(post));
			loading = false;
			reloadOnResume = true;
		}
	}

	@Override
	protected synchronized void handleEvent(AppEvent event, Intent intent) {
		switch(event) {
			case CONTENT_REFRESHED:
				// Only a refresh for this page's own post id triggers updatePost. A missing extra
				// reads as 0.
				long itemId = intent.getLongExtra("item", 0L);
				if(post != null && post.getId() == itemId)
					updatePost(post);
				break;
			case LOGIN:
				reloadPost();
				break;
			case LOGOUT:
				reloadPost();
				break;
			default:
				super.handleEvent(event, intent);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is cleared first, so each request leads to exactly one reload.
		if(reloadOnResume) {
			reloadOnResume = false;
			reloadPost();
		}
	}
	
	protected final Post getPost() {
		return post;
	}
	
	@Override
	protected void handleUrl(final String url) {
		final String baseUrl = getString(StringRes.app_page_base_url);
		final String goUrl = getString(StringRes.app_goto_url);
		// The links count as app links when they contain either the page base URL or the goto URL.
		// Those links are first resolved to a post through the repository.
		if(url.contains(baseUrl) || url.contains(goUrl)) {
	    	CompositeDisposable disposables = getDisposables();
	    	Single<Post> observable = repository
					.getPostByUrl(url)
					.subscribeOn(io.reactivex.schedulers.Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread());
	    	io.reactivex.observers.DisposableSingleObserver<Post> observer = new io.reactivex.observers.DisposableSingleObserver<Post>() {
						@Override
						public void onSuccess(Post post) {
							// Tracked as "label of target - current id - target id" before a new
							// PostDetailActivity opens with the target id as "item" and its feed
							// key as "text".
							Action.DEAL_NAVIGATE_TO_OTHER_DEAL.track(post.getTrackingLabel() + " - " + PostDetailPage.this.post.getId() + " - " + post.getId());
							
							// link to another deal
							getBaseActivity().startActivity(
									getBaseActivity().createIntent(PostDetailActivity.class)
				        				.putExtra("item", post.getId()).putExtra("text",
										FeedTypes.toFeedKey(post.getFeedType())));
						}
						
						@Override
						public void onError(Throwable error) {
							// The URL could not be resolved to a post, so it is tracked as a plain
							// URL visit and opened externally.
							Action.URL_GO.track(PostDetailPage.this.post.getTrackingLabel() + " - " + PostDetailPage.this.post.getId() + " - " + url);
							
							LinkRouter.openUrl(url, requireActivity());
						}
					};
	    	observable.subscribeWith(observer);
			disposables.add(observer);
		} else {
			Action.URL_GO.track(post.getTrackingLabel() + " - " + post.getId() + " - " + url);
			
			LinkRouter.openUrl(url, requireActivity());
		}
    }
	
	protected void showPost(Post post) {
		// Without content nothing happens, and no CONTENT_LOADED event is sent.
		if(post.getContent() == null)
			return;
		
        // send content loaded event
        if (post.getId() > 0)
            AppEvent.CONTENT_LOADED.postToActiveActivities(getBaseActivity(),
                    new Intent().putExtra("item", post.getId()));
        
        // descendants may only take focus for the advent calendar content
		contentLayout.setDescendantFocusability((post.getContent() != null && post.getContent().contains("tmx-advent-calendar/tac-ajax.php")) ?
				ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		
		// render the post content
		String postContent = getPostContent(post);
        renderPost(post, postContent);
        
        setContentText(LinkRouter.toText(LinkRouter.buildContent(post, postContent)));
        
        if(getView() != null)
        	getView().scrollTo(0, 0);
        
        // Keyword chips appear only for this variant, only while the page is attached to an
        // activity, and only when the post has keywords and a device is stored.
        if (App.is(App.DEAL_DOCTOR) && getActivity() != null) {
        	final Device device = DeviceDao.getDevice();
        	if(!post.getKeywords().isEmpty() && device != null) {
        		TextView tvKeywordsLabel = contentLayout.findViewById(IdRes.tvKeywordsLabel);
        		LinearLayout llKeywords = contentLayout.findViewById(IdRes.llKeywords);
        		tvKeywordsLabel.setText(NetworkUtils.fromHtml(getString(StringRes.post_detail_keywords_heading)));
        		// Old chips are cleared first, so showing the post again does not duplicate them.
        		keywordsGroup.removeAllViews();
        		for(final String keyword : post.getKeywords()) {
	        		Chip chip = (Chip)getLayoutInflater().inflate(R.layout.item_keyword_detail, keywordsGroup, false);
	        		chip.setText(keyword);
	        		// Only held keywords are restyled here. Other chips keep the inflated layout's
	        		// look until updateKeywordChips runs.
	        		if(device.hasKeyword(keyword)) {
	        			chip.setChipBackgroundColorResource(ColorRes.myfeed_keyword_active);
	        			chip.setCloseIcon(getResources().getDrawable(R.drawable.ic_check_24dp));
	        		}
	        		keywordsGroup.addView(chip);
	        		
					// Both the chip body and its close icon toggle the same keyword.
					chip.setOnClickListener(v -> toggleKeyword(keyword));
					chip.setOnCloseIconClickListener(v -> toggleKeyword(keyword));
				}        	
        		llKeywords.setVisibility(View.VISIBLE);
        		// The row fades to full opacity after a 500 ms delay over 300 ms.
        		llKeywords.animate().alpha(1).setStartDelay(500).setDuration(300).start();
        	}
        }
    }
	
	/**
	 * Hook for subclasses. A null return is passed unchanged to renderPost and buildContent.
	 */
	protected String getPostContent(Post post) {
		return null;
	}

	private void reloadPost() {
		// Nothing to reload before onViewCreated has built the layout.
		if(post == null || contentLayout == null)
			return;
		// onPause reads this flag to cancel a reload that is still running and to repeat it later.
		loading = true;

		post.reload(
        		new Callback<Post>(getActivity(), StringRes.app_error_post_unable_to_load) {
        			@Override
        			protected void onErrorStart(SpiceException spiceException) {
        				loading = false;
        				showLoadError();
        			}
        			
        			private void showLoadError() {
        				if (contentLayout != null) {
        					// On failure, updatePost is called with the existing post, while the
        					// content area shows an error placeholder post.
        					updatePost(PostDetailPage.this.post);
	    	    			showPost(new Post(AppContext.getResources().getString(StringRes.app_error_api)));
	    	    		}
        			}
        			
        			@Override
					public void onRequestSuccess(Post post) {
        				loading = false;
        				// A response without content is treated the same way as a failed request.
        				if(post.getContent() != null) {
                			// The fresh data is merged into the cached post object before the
                			// views are refreshed with the new post.
                			ContentCache.updatePost(PostDetailPage.this.post, post);
	        				if(contentLayout != null) {
	        					updatePost(post);
	        					showPost(post);
	        				}
        				} else
        					showLoadError();
				}
        		}
        		);
	}
}
