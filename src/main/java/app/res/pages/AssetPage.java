package app.res.pages;

import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import app.main.res.web.WebPageFragment;

import de.calbezo.core.api.dao.ApiConfig;
import de.calbezo.core.base.AppLog;
import de.calbezo.core.base.AppStorage;
import de.calbezo.core.base.NetworkUtils;

/**
 * A content page whose HTML is one of the app's assets, which meta.json lists and the app keeps a
 * copy of (AppStorage, "assets/NAME"): the stored copy, or else the asset on the server.
 */
abstract class AssetPage extends WebPageFragment {

    /** The file name of the asset, e.g. "imprint.html". */
    protected abstract String getAssetName();

    @Override
    protected void onViewCreated(View view) {
        super.onViewCreated(view);
        showLoading();
        String path = "assets/" + getAssetName();
        File file = new File(AppStorage.getDirectory(), path);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                loadHtml("file://" + file.getParent() + "/", NetworkUtils.readStream(in));
                return;
            } catch (IOException e) {
                AppLog.warn(e);
            }
        }
        showHtml(ApiConfig.getInstance().getEndpoints().backupUrl + path);
    }
}
