/*
 * Shows a user's profile as HTML in a web page fragment. selectById stores the id and loads it;
 * onViewCreated does so for the initial id, and LOGIN or LOGOUT events reload the same user. A
 * positive id fetches the page HTML from the repository off the main thread and shows it, or an
 * error page on failure; zero or a negative id shows a local not-registered message instead. The
 * title is shown only in mode 1, which ProfileActivity sets.
 */
package de.calbezo.app.community;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.res.StringRes;
import app.main.res.web.WebPageFragment;

import dagger.android.support.AndroidSupportInjection;

import de.calbezo.app.base.Screen;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.base.Action;
import de.calbezo.core.base.AppContext;
import de.calbezo.core.ui.base.AppEvent;
import de.calbezo.core.ui.fragment.Detail;

import javax.inject.Inject;

/**
 * Shows the profile of a user
 */
public class Profile extends WebPageFragment implements Detail {

    @Inject Repository repository;

    private long userId;

    @Override
    public String getTitle() {
        // Only mode 1 shows the web page's title; any other mode returns null.
        return getMode() == 1 ? super.getTitle() : null;
    }

    @Override
    public String getHeader() {
        return null;
    }

    @Override
    protected String getEmptyText() {
        return null;
    }

    @Override
    protected void onViewCreated(final View view) {
        super.onViewCreated(view);
        // Loads the profile for the initial id as soon as the view exists.
        selectById(getInitialId());
    }

    @Override
    protected synchronized void handleEvent(final AppEvent event, final Intent intent) {
        switch (event) {
            // Login and logout reload the current user's profile and are not passed to the
            // superclass; every other event is.
            case LOGIN:
            case LOGOUT:
                // update profile on login/logout
                loadProfile();
                break;
            default:
                super.handleEvent(event, intent);
        }
    }

    private void loadProfile() {
        // Ids of zero or below never reach the network.
        if (this.userId > 0) {
            Action.PROFILE_VIEW.track(this.userId + "");
            showLoading();
            // The request runs on the io scheduler and reports on the main thread; success shows
            // the returned HTML, and any error shows the error page.
            getDisposables().add(repository.getUserProfile(this.userId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<String>() {
                        @Override
                        public void onSuccess(final String value) {
                            Profile.this.showHtml(value);
                        }
                        @Override
                        public void onError(final Throwable error) {
                            Profile.this.showError();
                        }
                    }));
        } else {
            // user is not registered in community app
            showLoading();
            // The site name gets a line break appended inside the formatted message, and the
            // leading breaks push the centered text down the page.
            loadHtml(null,
                    "<br/><br/>" +
                    "<br/><br/>" +
                    "<p><center>" + AppContext.getResources().getString(StringRes.app_error_user_not_registered,
                    ApiConfig.getInstance().getSiteName() + "<br/>") + "</center></p>"
            );
        }
    }

    @Override
    protected void showError() {
        // Uses the same spacing and centering as the not-registered message.
        loadHtml(null, "<br/><br/><br/><br/><p><center>" +
                AppContext.getResources().getString(StringRes.app_error_profile_unable_to_load) +
                "</center></p>");
    }

    @Override
    public void onAttach(final Context context) {
        // inject dependencies
        AndroidSupportInjection.inject(this);
        super.onAttach(context);
    }

    @Override
    public Screen getScreen() {
        return Screen.PROFILE;
    }

    @Override
    public void selectById(final long userId) {
        // The id is stored first because loadProfile reads it from this field.
        this.userId = userId;
        loadProfile();
    }

    /**
     * The Detail methods for source, position and subtitle do nothing, and getSelectedId and
     * isSelected always report 0 and false.
     */
    @Override
    public void setSource(final String filter) {}

    @Override
    public void setCurrentPosition(final int position) {}

    @Override
    public long getSelectedId() {
        return 0;
    }

    @Override
    public boolean isSelected() {
        return false;
    }

    @Override
    public void setSubtitle(final String subtitle) {}

}
