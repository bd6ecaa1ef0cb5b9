/*
 * Shows the privacy policy through AssetPage, which loads the stored copy of the named asset or
 * else the same path on the server.
 */
package app.res.pages;

import app.res.StringRes;

import de.calbezo.app.base.Screen;

/** The privacy policy: the asset privacy.html. */
public class PrivacyPolicyPage extends AssetPage {

    @Override
    protected String getAssetName() {
        return "privacy.html";
    }

    @Override
    public String getTitle() {
        return resolveString(StringRes.menu_privacy);
    }

    @Override
    public Screen getScreen() {
        return Screen.PRIVACY_POLICY;
    }
}
