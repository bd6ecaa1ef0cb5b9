/*
 * Shows the imprint through AssetPage, which loads the stored copy of the named asset or else the
 * same path on the server.
 */
package app.res.pages;

import app.res.StringRes;

import de.calbezo.app.base.Screen;

/** The imprint: the asset imprint.html. */
public class ImprintPage extends AssetPage {

    @Override
    protected String getAssetName() {
        return "imprint.html";
    }

    @Override
    public String getTitle() {
        return resolveString(StringRes.menu_imprint);
    }

    @Override
    public Screen getScreen() {
        return Screen.IMPRINT;
    }
}
