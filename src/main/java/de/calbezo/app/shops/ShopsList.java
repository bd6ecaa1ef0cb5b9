/*
 * Shows the shop categories as a paginated list or grid, with a search box that suggests and opens
 * matching shops. Pages are fetched through the injected Repository on an IO thread, merged into a
 * ContentCache map keyed by category id, and read back by getItems. Focusing the search box
 * downloads all remaining pages behind a cancellable progress dialog, so suggestions can cover
 * every shop. The searchDismissed flag stops that download. The refreshing state lives in a static
 * field so a new instance can restore it in onCreate.
 */
package de.calbezo.app.shops;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import dagger.android.support.AndroidSupportInjection;

import app.res.R;
import app.res.StringRes;
import de.calbezo.app.base.PaginatedListMaster;
import de.calbezo.app.base.PaginationCallback;
import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Meta;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.ContentCache;
import de.calbezo.core.api.model.BaseCategory;
import de.calbezo.core.api.model.Category;
import de.calbezo.core.api.types.CategoryList;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.base.ImageLoader;
import de.calbezo.core.base.Preferences;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.ui.fragment.RecyclerScreenFragment;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.DialogUtils;
import de.calbezo.core.ui.view.ArrayAdapterSearchView;
import de.calbezo.core.ui.view.SuggestionsAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import app.res.values.IdRes;
import app.res.values.LayoutRes;
import app.res.values.DimenRes;

public class ShopsList extends PaginatedListMaster<Category> implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener, View.OnFocusChangeListener {

	/**
	 * REFRESH clears the cached map before storing results and asks categoryPageCount for a
	 * refresh page. NEXT_PAGE adds one page. ALL keeps fetching page after page while a progress
	 * dialog is shown.
	 */
	private enum DownloadMode {REFRESH, NEXT_PAGE, ALL}

	/**
	 * Static so a refresh started by one instance is still seen by the next one; setRefreshing
	 * writes it and onCreate(Bundle) reads it back.
	 */
	private static boolean pendingRefresh;

	/**
	 * Package-private so ShopsListMembersInjector can assign it directly. Both fields are set in
	 * injectAndAttach before the base class attaches.
	 */
	Repository repository;
    Meta meta;

	private ArrayAdapterSearchView searchView;
	/**
	 * The current suggestion adapter. onQueryTextSubmit and onItemClick read it, so it must match
	 * the adapter set on searchView, which setCategoryAdapter keeps true.
	 */
	private ArrayAdapter<Category> categoryAdapter;

	/**
	 * Set by onPause and by cancelling the progress dialog. The ALL download checks it after each
	 * page and stops when it is set.
	 */
	private boolean searchDismissed;
	/**
	 * Read from Preferences only in onCreate, so a layout change shows up only in a newly created
	 * instance.
	 */
	private boolean gridMode;

	/**
	 * Clears the static refresh flag and the search focus before the base reset runs.
	 */
	@Override protected void resetSearch() {
		pendingRefresh = false;
		searchView.clearFocus();
		super.resetSearch();
	}

	@Override public void injectAndAttach(Context context) {
		// Injection comes first so repository and meta are already set when the base class
		// attaches.
		AndroidSupportInjection.inject(this);
		super.injectAndAttach(context);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gridMode = Preferences.isGridLayout();
		// If an earlier instance was still refreshing when it went away, its refresh state is
		// restored here.
		if (pendingRefresh) {
			// the refresh state is kept across instances
			restoreRefreshing();
		}
	}

	@Override public void onPause() {
		// Stops an ongoing ALL download after its current page and lets the polling runnable
		// dismiss its dialog.
		searchDismissed = true;
		super.onPause();
	}

	@Override public Screen getScreen() {
		return Screen.PAGE_SHOPS;
	}

	@Override public List<Category> getItems() {
		// Copies the cached map's values into a new list in the map's iteration order, so callers
		// can change the list without touching the cache map.
		return new ArrayList<>(ContentCache.categoriesFor(getCacheKey()).values());
	}

	@Override public Screen getDetailsScreen() {
		return Screen.SHOP_DETAILS;
	}

	@Override protected final long getLastUpdate(String category) {
		Long updateTime = ContentCache.getStore().lastCategoryUpdates.get(category);
		// A category never marked updated counts as time 0, so any positive last-modified value
		// from Meta makes it stale.
		return (updateTime != null) ? updateTime : 0;
	}

	@Override protected boolean needsUpdate(String category) {
		// Stale when the base rule says so or when the server's last-modified time is newer than
		// the last fetch. For example, fetched at 1000 and modified at 2000 gives true.
		return super.needsUpdate(category) || getLastUpdate(category) < Meta.getInstance().getLastModified(category);
	}

	@Override protected final void markUpdated(String category) {
		// Stores the current wall-clock time in milliseconds for getLastUpdate to return.
		ContentCache.getStore().lastCategoryUpdates.put(category, System.currentTimeMillis());
	}

	@Override protected int getLayoutResId() {
		return LayoutRes.fragment_shops_list;
	}

	@Override protected int getSpanCount() {
		// Grid mode on a tablet gives 3 columns, grid mode on a phone gives 2, and list mode gives
		// 1.
		return (isGridMode() && isTablet()) ? 3 : (isGridMode() ? 2 : 1);
	}

	@Override protected boolean isRefreshing() {
		// Reads the static flag, so it also reports a refresh begun by an earlier instance.
		return pendingRefresh;
	}

	@Override protected RecyclerScreenFragment<Category>.ItemHolder createViewHolder(View itemView, int viewType) {
		return new CategoryViewHolder(itemView);
	}

	@Override protected void onViewCreated(View rootView) {
		super.onViewCreated(rootView);
		searchView = (ArrayAdapterSearchView) rootView.findViewById(IdRes.searchView);
		searchView.setIconifiedByDefault(false);
		searchView.setQueryHint(AppContext.getResources().getString(StringRes.search_shops));
		searchView.setOnQueryTextListener(this);
		searchView.setOnItemClickListener(this);
		searchView.setOnQueryTextFocusChangeListener(this);
		// Starts with the query-less suggestions adapter, the same one a blank query restores
		// later.
		setCategoryAdapter(new SuggestionsAdapter(getActivity()));
	}

	@Override public boolean onQueryTextSubmit(String category) {
		// Blank or whitespace-only submits are ignored. Otherwise the first suggestion is opened
		// through onItemClick at position 0, or a message is shown when there are no suggestions.
		if (!category.trim().isEmpty()) {
			if (categoryAdapter.isEmpty()) {
				showMessage(StringRes.no_shops);
			} else {
				onItemClick(null, null, 0, 0);
			}
		}
		// Returning true tells SearchView the submit is handled, so it runs no default action.
		return true;
	}

	@Override public boolean onQueryTextChange(String category) {
		// Query changes can arrive before onViewCreated has set searchView, so they are ignored
		// until the view exists.
		if (isViewCreated()) {
			if (category.trim().isEmpty()) {
				setCategoryAdapter(new SuggestionsAdapter(getActivity()));
			} else {
				List<Category> suggestions = new ArrayList<>();
				// Only already loaded list items are filtered. Shops on pages not yet downloaded
				// cannot be suggested, which is why gaining focus loads all pages.
				for (Category searchCategory : getListItems()) {
					if (SuggestionsAdapter.matches(searchCategory.getName(), category)) {
						suggestions.add(searchCategory);
					}
				}
				setCategoryAdapter(new SuggestionsAdapter(getActivity(), category, suggestions));
			}
		}
		return true;
	}

	private void setCategoryAdapter(ArrayAdapter<Category> adapter) {
		// Keeps the field and the view's adapter in step.
		categoryAdapter = adapter;
		searchView.setAdapter(adapter);
	}

	@Override public void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);
		// Mirrors the state into the static field so the next instance can restore it.
		pendingRefresh = refreshing;
	}

	@Override public void onFocusChange(View v, boolean hasFocus) {
		// Runs when the box gains focus and either pages remain or the list is ready. The flag is
		// reset so an earlier dismissal does not stop this new load.
		if (hasFocus && (!isLastPageLoaded() || isReady())) {
			searchDismissed = false;
			final ProgressDialog progressDialog = DialogUtils.showProgress(getActivity(), AppContext.getResources().getString(StringRes.loading_shops, getListItems().size()), true);
			// No dialog could be shown, so no bulk download is started.
			if (progressDialog == null) {
				return;
			}
			// Cancelling marks the search as dismissed, which ends the loop, and then clears the
			// focus and the text.
			progressDialog.setOnCancelListener(pd -> {
				searchDismissed = true;
				searchView.clearFocus();
				searchView.setText("");
			});
			// Polls every 100 ms until the list is ready, then starts the ALL download. It
			// dismisses the dialog instead once all pages are in or the search was dismissed.
			ScreenFragment.getHandler().post(new Runnable() {
				@Override public void run() {
					if (isLastPageLoaded() || searchDismissed) {
						DialogUtils.dismiss(progressDialog);
					} else if (isReady()) {
						loadCategories(DownloadMode.ALL, progressDialog);
					} else {
						ScreenFragment.getHandler().postDelayed(this, 100);
					}
				}
			});
		}
	}

	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position refers to the suggestion list. The match is then looked up by id among the
		// list items, because suggestion positions differ from positions in the main list.
		BaseCategory requestedCategory = categoryAdapter.getItem(position);
		if (requestedCategory != null) {
			for (BaseCategory category : getListItems()) {
				if (category.getId() == requestedCategory.getId()) {
					searchView.clearFocus();
					// toAdapterPosition converts the list index into the recycler's position
					// before the details screen is opened.
					openDetails(null, toAdapterPosition(getListItems().indexOf(category)));
				}
			}
		}
	}

	private void loadCategories(final DownloadMode mode, final ProgressDialog progressDialog) {
		// The page to request is derived from the number of items already loaded, so repeated
		// calls move forward page by page.
		int pageToLoad = ContentCache.categoryPageCount(getListItems().size(), mode == DownloadMode.REFRESH);
		final PaginationCallback<Category, CategoryList> callback;
		callback = new PaginationCallback<Category, CategoryList>(this, (mode == DownloadMode.REFRESH), StringRes.app_error_shops) {
			@Override protected void onItemsLoaded(CategoryList loadedCategories) {
				// Merges results by id. A REFRESH first empties the map; otherwise an id seen
				// again replaces the older entry.
				Map<Long, Category> categories = ContentCache.categoriesFor(getCacheKey());
				if (mode == DownloadMode.REFRESH) {
					categories.clear();
				}
				for (Category category : loadedCategories) {
					categories.put(category.getId(), category);
				}
			}
			@Override public void onRequestSuccess(CategoryList data) {
				super.onRequestSuccess(data);
				if (progressDialog != null) {
					// Only a dialog-backed ALL load goes on. It stops once the last page is in or
					// the search was dismissed. Otherwise it updates the count in the message and
					// calls loadCategories again for the next page.
					if (isLastPageLoaded() || searchDismissed || mode != DownloadMode.ALL) {
						DialogUtils.dismiss(progressDialog);
					} else {
						// update the progress message and load the next page
						progressDialog.setMessage(AppContext.getResources().getString(StringRes.loading_shops, getListItems().size()));
						loadCategories(mode, progressDialog);
					}
				}
			}
		};
		// The request runs on the IO scheduler and delivers its result on the main thread. Its
		// disposable is added to getDisposables so it is tracked with the fragment.
		getDisposables().add(repository.getTermCategories("shop", pageToLoad).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<CategoryList>() {
            @Override
            public void onSuccess(CategoryList categoryList) {
                callback.onRequestSuccess(categoryList);
            }

            @Override
            public void onError(Throwable e) {
                AppLog.error(e);
                // On failure the dialog is closed and the callback is told of the failure with no
                // detail, which ends any ALL loop.
                DialogUtils.dismiss(progressDialog);
                callback.onRequestFailure(null);
            }
        }));
	}

	@Override protected boolean isPaginated() {
		return true;
	}

	@Override protected int getLayoutRes(int viewType) {
		return isGridMode() ? LayoutRes.item_shop_grid : LayoutRes.item_shop;
	}

	@Override protected void load(boolean isRefresh) {
		// Ordinary loads carry no dialog, so onRequestSuccess never chains another page for them.
		showLoading();
		loadCategories(isRefresh ? DownloadMode.REFRESH : DownloadMode.NEXT_PAGE, null);
	}

	@Override protected boolean isGridMode() {
		return gridMode;
	}

	@Override protected int getTopOffset() {
		return AppContext.getResources().getDimensionPixelSize(DimenRes.top_no_section_offset);
	}

	/**
	 * Looks up the item's views once, so bind only sets the text and starts the image load.
	 */
	private class CategoryViewHolder extends ItemHolder {

		private final TextView nameView;
		private final ImageView imageView;
		private final View progressView;

		private CategoryViewHolder(View rootView) {
			super(rootView);
			nameView = (TextView) rootView.findViewById(IdRes.tvShop);
			imageView = (ImageView) rootView.findViewById(IdRes.ivImage);
			progressView = rootView.findViewById(IdRes.progress);
		}

		@Override public void bind(int position, final Category category) {
			nameView.setText(category.getName());
			ImageLoader.load(getActivity(), category.getImageUrl(), imageView, progressView, 0, getImageOptions());
		}
	}

}
