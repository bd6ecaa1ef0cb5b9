/*
 * Pager of post detail pages for one feed. loadItems takes the feed's cached posts, and for
 * favorites in some variants it appends the cached top deals. createPage picks a bonus deal,
 * consultation or deal page for each post, and the options menu acts on the current post.
 * selectById finds a post in the cache or fetches it through the repository. addPost then stores a
 * missing post in the feed cache, reloads the items so the post gets a page, and selects it.
 * preloadPages releases the content of posts outside the offscreen window around the selected
 * page.
 */
package de.calbezo.app.details;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import app.res.R;
import de.calbezo.core.api.ColorRes;
import app.res.StringRes;

import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.base.LinkRouter;
import de.calbezo.app.base.Screen;
import de.calbezo.app.community.PostCommentsActivity;
import de.calbezo.core.api.App;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.Post;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.base.ActiveScreens;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.DetailPager;
import de.calbezo.core.ui.util.IconTinter;

import io.reactivex.Single;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;
import java.util.ListIterator;

import javax.inject.Inject;
import app.res.values.IdRes;
import app.res.values.DrawableRes;
import app.res.values.MenuRes;
import app.res.values.DimenRes;

public class PostDetails extends DetailPager<Post> {

	@Inject
	Repository repository;

	private MenuItem favoriteItem, openInBrowserItem;

	/**
	 * Hidden for bonus deals. The item is always re-enabled here, which undoes the disabling done
	 * on a favourite tap. The icon is tinted only when the pager is not standalone.
	 */
	private void updateFavoriteIcon(boolean favorited) {
		if (favoriteItem != null) {
			favoriteItem.setVisible(!isBonusDeal());
			favoriteItem.setEnabled(true);
			favoriteItem.setIcon(favorited ? DrawableRes.ic_star_24dp : DrawableRes.ic_star_outline_24dp);
			favoriteItem.setTitle(favorited ? StringRes.menu_action_unfavorite : StringRes.menu_action_favorite);
			if(!isStandalone())
				IconTinter.tintMenuItem(favoriteItem, getToolbarColor());
		}
	}
	
	/**
	 * A post counts as a bonus deal when either the feed key or the current post says so.
	 */
	private boolean isBonusDeal() {
		return TextUtils.equals(getFeed(), "bonus_deals") ||
				(getCurrentItem() != null && getCurrentItem().isBonusDeal());
	}
	
	@Override
	public int getToolbarColor() {
		return (isStandalone() && App.is(App.MY_TOP_DEALS)) ?
				ColorRes.title : super.getToolbarColor();
	}
	
	@Override
    protected final void loadItems() {
    	List<Post> posts = ContentCache.getPosts(getFeed());
    	// For these variants the favorites pager also pages through the cached top deals, which
    	// are appended after the favourites.
    	if (App.is(App.DEAL_DOCTOR, App.MY_TOP_DEALS, App.MONSTER_DEALZ) && getFeed().equals("favorites"))
    		posts.addAll(ContentCache.getPosts("top_deals"));
    	setItems(posts);
    }

	@Override
	protected int getOffsetHeight() {
		int baseOffsetHeight = super.getOffsetHeight();
		// Posts that are not bonus deals add the header height minus the comments shadow to the
		// superclass offset.
		if(!isBonusDeal())
			baseOffsetHeight +=
				(AppContext.getResources().getDimensionPixelSize(DimenRes.header_height) -
					AppContext.getResources().getDimensionPixelSize(DimenRes.comments_shadow));
		return baseOffsetHeight;
	}
	
	@Override
	public long getCurrentPostId() {
		return getCurrentItem() != null ? getCurrentItem().getId() : 0L;
	}
	
	@Override
	protected int findSelectedIndex() {
		// Matches posts by id, not by object. The result is -1 when the current post is not in the
		// list or there is no current post and no item has id 0.
		for (int i = 0; i < getItems().size(); ++i) {
			if (getItems().get(i).getId() == getCurrentPostId())
				return i;
		}
		return -1;
	}
	
	@Override
	protected Fragment createPage(int i) {
		Post post = getItems().get(i);
		// The bonus check comes first, so a post that is both a bonus deal and a consultation gets
		// the bonus deal page.
		return (post.isBonusDeal() ? Screen.PAGE_BONUS_DEAL :
			post.isConsultation() ? Screen.PAGE_CONSULTATION : Screen.PAGE_DEAL).create().withFeed(getFeed()).withItemId(post.getId());
	}

    @Override
    protected void trackView() {
		LinkRouter.markSeen(getCurrentItem());
		LinkRouter.notifyPostShown(getCurrentItem(), getActivity());
    }
	
	@Override
	protected void updateMenuState() {
		// update favorite icon state
		updateFavoriteIcon(ContentCache.isFavorite(getCurrentPostId(), getFeed()));
		
		// update open in browser menu item
		if(openInBrowserItem != null)
			openInBrowserItem.setVisible(getCurrentItem() != null && getCurrentItem().hasWebUrl());
	}
	
	private void loadPostsFromId(long postId) {
		// The existing items are cleared before the fetch, so the pager holds only the fetched
		// post once addPost reloads the items.
		getItems().clear();
		
		if (getLoadingIndicator() != null && isActive())
			getLoadingIndicator().show();

		// Only selectById calls this, and only after both cache lookups left the current item
		// null, so here only the feed key decides between the two repository calls.
		Single<Post> source = (isBonusDeal() && AccountManager.isLoggedIn()) ?
				repository.getPostById(postId) : repository.getPost(postId);
		CompositeDisposable disposables = getDisposables();
		Single<Post> observable = source.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
				.doOnSubscribe(subscription -> setFeed("global_posts"));
		io.reactivex.observers.DisposableSingleObserver<Post> observer = new io.reactivex.observers.DisposableSingleObserver<Post>() {
					@Override
					public void onSuccess(Post post) {
						setCurrentItem(post);
						addPost(post);
					}

					@Override
					public void onError(Throwable error) {
						AppLog.error(error);
						showMessage(StringRes.app_error_post_unable_to_load);

						// A standalone pager closes when the post cannot be loaded. An embedded
						// pager only shows the message.
						if (isStandalone())
							close();
					}
    			};
		observable.subscribeWith(observer);
		disposables.add(observer);
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		// Also hidden when the current post is the app's root category.
		if(openInBrowserItem != null)
			openInBrowserItem.setVisible(getCurrentItem() != null && getCurrentItem().hasWebUrl() &&
					getCurrentItem().getId() != ContentCache.getAppRootCategoryId());
	}

	@Override
	public Screen getScreen() {
		return Screen.POST_DETAILS;
	}
	
	@Override
	public void onAttach(Context context) {
		AndroidSupportInjection.inject(this);
		super.onAttach(context);
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The menu items are looked up only when the page is visible or standalone. Otherwise the
        // fields keep their earlier values, and updateFavoriteIcon and the null checks cover a
        // null item.
        if(isPageVisible() || isStandalone()) {
	        inflater.inflate(MenuRes.post, menu);
	        favoriteItem = menu.findItem(IdRes.action_favorite);
			openInBrowserItem = menu.findItem(IdRes.action_open_in_browser);
			
			// disable and hide comments option entirely in detail pager
			MenuItem commentsItem = menu.findItem(IdRes.action_comments);
			// The comments action is hidden and disabled here, although onOptionsItemSelected
			// still handles that id.
			commentsItem.setEnabled(false);
			commentsItem.setVisible(false);
			
			if(getCurrentItem() != null)
		        updateFavoriteIcon(ContentCache.isFavorite(getCurrentPostId(), getFeed()));
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(getCurrentItem() != null) {
			if (item.getItemId() == IdRes.action_favorite) {
				// Disabled while the toggle runs. It is re-enabled below when nothing changed.
				// Otherwise updateFavoriteIcon re-enables it, which handleEvent calls for a
				// REFRESH_FAVORITES event about this post.
				favoriteItem.setEnabled(false);
				boolean favorite = !ContentCache.isFavorite(getCurrentPostId(), getFeed());
				boolean changed = favorite ? ContentCache.addFavorite(getCurrentItem(), getFeed()) : ContentCache.removeFavorite(getCurrentItem(), getFeed());
				if(changed) {
					String title = getString(LinkRouter.getTypeNameRes(getCurrentItem()));
					showMessage(getString(favorite ?
							StringRes.favorites_added_var : StringRes.favorites_removed_var, title));
					
					// notify about changed favorites
					postEvent(AppEvent.REFRESH_FAVORITES,
							new Intent().putExtra("item", getCurrentPostId()));
				} else {
					favoriteItem.setEnabled(true);
				}
				return true;
			} else if(item.getItemId() == IdRes.action_comments) {
				// open comments page for current deal
				if(getCurrentItem() != null && !ActiveScreens.isLocked()) {
					// Taps are skipped while ActiveScreens is locked, and the lock is taken before
					// the activity starts, so repeat taps while it is held open nothing.
					ActiveScreens.lock();
					startActivity(createIntent(PostCommentsActivity.class).
							putExtra("text", getFeed()).
							putExtra("item", getCurrentPostId()));
				}
				return true;
			} else if (item.getItemId() == IdRes.action_share) {
				// open share dialogue for current deal
				LinkRouter.share(getCurrentItem(), getBaseActivity());
				return true;
			} else if (item.getItemId() == IdRes.action_open_in_browser) {
				LinkRouter.openInBrowser(getCurrentItem(), getBaseActivity());
				
				return true;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected synchronized void handleEvent(AppEvent event, final Intent intent) {
		switch (event) {
			case REFRESH_FAVORITES:
				// A null intent reads as id 0, which matches only a current post whose id is 0.
				long itemId = intent != null ? intent.getLongExtra(
						"item", 0L) : 0L;
				if (getCurrentItem() != null && getCurrentPostId() == itemId)
					updateFavoriteIcon(ContentCache.isFavorite(getCurrentPostId(), getFeed()));
				break;
			default:
				super.handleEvent(event, intent);
				break;
		}
	}

	@Override
	public void selectById(long postId) {
		// The feed-specific cache is tried first, then the id-only cache. When both miss, the post
		// is fetched only for positive ids; otherwise nothing happens.
		setCurrentItem(ContentCache.getPostById(getFeed(), postId));
		if (getCurrentItem() == null)
			setCurrentItem(ContentCache.getPost(postId));

		if (getCurrentItem() != null)
			addPost(getCurrentItem());
		else if(postId > 0)
			loadPostsFromId(postId);
	}
	
	// makes the post current and adds it to the pages if it is missing
	private void addPost(Post post) {
		setCurrentItem(post);

		// Containment uses Post equality. A missing post is written into the feed cache and the
		// whole list is rebuilt from it.
		if (!getItems().contains(post)) {
			ContentCache.storePosts(getFeed(), new PostWrapper(post));
			loadItems();
			
			notifyPagesChanged();
			updatePager();
		}
		
		// When the post still is not in the list, findSelectedIndex passes -1 here.
		setCurrentPage(findSelectedIndex());
	}
	
	@Override
	public void setSource(String source) {
		// A null source or "comments" is mapped to global_posts.
		super.setSource((source == null || source.equals("comments")) ?
				"global_posts" : source);
	}
	
	@Override
	public void setQuery(String query) {
		// no search in the detail pager
	}
	
	@Override
	public String getSubtitle() {
		return null;
	}
	
	@Override
	protected void preloadPages(int selectedPageIndex, boolean keepNearby) {
		for (ListIterator<Post> it = getItems().listIterator(); it.hasNext();) {
			// Example: with an offscreen limit of 1 and page 3 selected, indices 2 to 4 keep their
			// content and all others release it. When keepNearby is false, every post is released,
			// including the selected one.
			if(keepNearby && it.nextIndex() >= selectedPageIndex - getViewPager().getOffscreenPageLimit() &&
					((getViewPager().getOffscreenPageLimit() + selectedPageIndex) >= it.nextIndex()))
				it.next();
			else
				it.next().releaseContent();
		}
	}
	
	@Override
	protected boolean hasSlidingPages() {
		return true;
	}
}
