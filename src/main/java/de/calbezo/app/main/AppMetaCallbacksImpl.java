/*
 * Reacts to app-meta callbacks by showing UI or refreshing state. The two key callbacks act only
 * when the context is an active ToolbarActivity, so nothing is shown from another kind of context
 * or from an inactive one. A stop triggers device registration through the injected Repository. A
 * meta update refreshes the topmost screen.
 */
package de.calbezo.app.main;

import android.content.Context;

import de.calbezo.core.api.AppMetaCallbacks;
import de.calbezo.core.api.Repository;
import de.calbezo.core.api.dao.DeviceDao;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.ImageClickHelper;
import de.calbezo.core.ui.base.ActiveScreens;
import de.calbezo.core.ui.base.ToolbarActivity;
import de.calbezo.core.ui.fragment.ScreenFragment;
import de.calbezo.core.ui.util.DialogUtils;

import app.res.StringRes;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.schedulers.Schedulers;

public class AppMetaCallbacksImpl implements AppMetaCallbacks {

    private final Repository repository;

    AppMetaCallbacksImpl(Repository repository) {
        this.repository = repository;
    }

    @Override
    public void onAppStartedWithKey(Context context, String version) {
        // Example: a non-null version shows the update dialog, and a null version shows the
        // installed-new-version toast instead.
        if (context instanceof ToolbarActivity && ((ToolbarActivity) context).isActive()) {
            if (version != null) {
                DialogUtils.showUpdateDialog(context, version);
            } else {
                ImageClickHelper.showToast(context, StringRes.installed_new_app_version);
            }
        }
    }

    @Override
    public void onAppStoppedWithKey(Context context, String message) {
        if (context instanceof ToolbarActivity && ((ToolbarActivity) context).isActive()) {
            DialogUtils.showMessage(context, message);
        }
    }

    @Override
    public void onAppStopped(Context context) {
        // Registers the current device on the io scheduler and delivers the result on the main
        // thread; the callback only logs the error value.
        repository.registerDevice(DeviceDao.currentDevice())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((device, error) -> AppLog.error(error));
    }

    @Override
    public void onMetaUpdated() {
        ScreenFragment screen = ActiveScreens.getTopScreen();
        // getTopScreen can yield null, which is skipped, and a screen is refreshed only while it
        // is both attached and in the foreground.
        if (screen != null && screen.isAttached() && screen.isInForeground()) {
            screen.refreshContent();
        }
    }

    @Override
    public void onAppStarted(Context context) {
    }
}
