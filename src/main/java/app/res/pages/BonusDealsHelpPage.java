package app.res.pages;

import app.res.StringRes;

import de.calbezo.app.base.Screen;

/** How bonus deals work: the questions and answers of the asset faq.html under their headline. */
public class BonusDealsHelpPage extends AssetPage {

    @Override
    protected String getAssetName() {
        return "faq.html";
    }

    @Override
    protected String getHeader() {
        return resolveString(StringRes.bonus_deals_questions_headline);
    }

    @Override
    public String getTitle() {
        return resolveString(StringRes.menu_action_bonus_deals_help);
    }

    @Override
    public Screen getScreen() {
        return Screen.BONUS_DEALS_HELP;
    }
}
