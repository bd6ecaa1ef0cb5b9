/*
 * Search results list: it keeps the trimmed query, requests matching posts page by page from the
 * repository and titles the toolbar with the query. A submitted search that differs from the
 * current query, ignoring case, replaces it, retitles the toolbar and reloads the list.
 */
package de.calbezo.app.posts;

import android.content.Intent;
import android.os.Bundle;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.types.PostWrapper;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.base.AppEvent;

import app.res.R;
import app.res.StringRes;

import io.reactivex.Single;

public class SearchResultsPosts extends PostsList {
    private String query;

    private void updateTitle() {
        getToolbar().setTitle(AppContext.getContext().getString(R.string.results_for, query));
    }

    @Override
    protected void clearItems() {
        setItems(null);
        super.clearItems();
    }

    @Override
    public void readPreferences(Bundle savedInstanceState) {
        // The query is set before the base class reads its preferences.
        query = getTextArgument();
        if (query != null)
            query = query.trim();
        super.readPreferences(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateTitle();
    }

    @Override
    public String getFeedKey() {
        // Each query gets its own key: a search for shoes uses search_shoes.
        return "search_" + query;
    }

    @Override
    protected int getEmptyTitleRes() {
        return R.string.no_results;
    }

    @Override
    protected Single<PostWrapper> createPostsRequest(int page) {
        return repository.searchPosts(query, page, false);
    }

    @Override
    public Screen getDetailsScreen() {
        // With no results there is no details screen to open.
        if (getItems().isEmpty())
            return null;
        return super.getDetailsScreen();
    }

    @Override
    public Screen getScreen() {
        return Screen.SEARCH_RESULTS;
    }

    @Override
    protected synchronized void handleEvent(AppEvent event, Intent intent) {
        if (event == AppEvent.SEARCH_SUBMIT) {
            String query = intent.getStringExtra("text").trim();
            // Case is ignored after trimming, so submitting Shoes after shoes keeps the current
            // results.
            if (!query.equalsIgnoreCase(this.query)) {
                this.query = query;
                updateTitle();
                reloadItems();
            }
        } else
            super.handleEvent(event, intent);
    }

    @Override
    public String getTitle() {
        return "Search Results";
    }
}
