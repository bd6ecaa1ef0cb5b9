/*
 * Checks the consulting tab of the community page against a stub server, with no account session
 * at the start of each test. openConsulting opens the consulting drawer entry, waits for the page
 * to show that tab and then a known question, and returns the tab's view. One test narrows the
 * list through the toolbar's category picker and follows that choice into the stored settings, the
 * list and the filter icon's badge. The other logs in, opens the question form from the action
 * button, and finds the submitted question among the posts the server received.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import app.res.R;
import app.res.StringRes;

import com.google.gson.JsonObject;

import de.calbezo.app.AppRunner;
import de.calbezo.app.account.AccountFlow;
import de.calbezo.app.base.DrawerItem;
import de.calbezo.app.base.Screen;
import de.calbezo.app.main.CategoryPickerDialog;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.DeviceDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The consulting tab of the community page, its category filter, and asking a question. */
@RunWith(RobolectricTestRunner.class)
public class ConsultingTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // Clears any session left by an earlier test, so the app runs as a guest unless a test
        // logs in.
        AccountManager.setSession(null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static View openConsulting(MainActivity main) throws Exception {
        // The CONSULTING drawer entry lands on the community page with its consulting tab already
        // selected, which the wait below checks.
        CommunityFlow.openDrawerItem(main, DrawerItem.CONSULTING);
        CommunityFlow.waitWhileTimePasses("the consulting tab", 5000, () -> main.getCurrentScreen() instanceof CommunityPage
                && ((CommunityPage) main.getCurrentScreen()).isConsultingSelected());
        View list = ((CommunityPage) main.getCurrentScreen()).getPage(Screen.PAGE_CONSULTING).getView();
        // The tab's view exists before its data arrives, so this waits on a question's text,
        // matched as part of any shown text.
        CommunityFlow.waitWhileTimePasses("the questions", 10000, () -> CommunityFlow.showsPart(list, "Welcher Router für 100 Mbit?"));
        return list;
    }

    @Test
    public void theConsultingListShowsOnlyThePickedCategories() throws Exception {
        MainActivity main = CommunityFlow.launch();
        View list = openConsulting(main);
        assertTrue(CommunityFlow.showsPart(list, "Tagesgeld oder Festgeld?"));

        // Fires the toolbar's filter action as if its menu item were tapped; the picker appears as
        // a dialog fragment, which is why the test waits for it.
        main.getToolbar().getMenu().performIdentifierAction(R.id.action_filter_categories, 0);
        CategoryPickerDialog picker = AccountFlow.waitForDialog(main, CategoryPickerDialog.class);
        ListView choices = ((AlertDialog) picker.getDialog()).getListView();
        assertEquals(2, choices.getCount());
        // The server offers two categories whose order is not assumed, so the finance entry is
        // whichever of the two indexes holds that name.
        int finance = "Finanzen".equals(choices.getItemAtPosition(0).toString()) ? 0 : 1;
        assertTrue("every category starts picked", choices.isItemChecked(finance));
        // Clicking the checked entry unchecks it. The unpicked id is stored at once under the
        // consulting-category key, before the dialog is confirmed.
        shadowOf(choices).performItemClick(finance);
        assertEquals("the unpicked one is kept", java.util.Collections.singletonList(52L),
                DeviceDao.getUnselectedCategoryIds("beratungscat"));
        AccountFlow.press(picker.getDialog(), AlertDialog.BUTTON_POSITIVE);

        // After confirming, the list reloads; the wait ends once the finance question is gone,
        // which leaves one question from the remaining category.
        CommunityFlow.waitWhileTimePasses("the filtered list", 10000, () -> !CommunityFlow.showsPart(list, "Tagesgeld oder Festgeld?"));
        assertTrue(CommunityFlow.showsPart(list, "Welcher Router für 100 Mbit?"));
        assertEquals(1, CommunityFlow.list(list).getAdapter().getItemCount());

        // the filter's badge counts the unpicked category
        CommunityFlow.waitWhileTimePasses("the badge", 5000, () -> main.getToolbar().getMenu()
                .findItem(R.id.action_filter_categories).getIcon() instanceof android.graphics.drawable.LayerDrawable);
        // With one category unpicked, the filter icon becomes a layer drawable whose badge layer
        // is found by its id; its private text field is read by reflection and holds "1".
        Object badge = ((android.graphics.drawable.LayerDrawable) main.getToolbar().getMenu()
                .findItem(R.id.action_filter_categories).getIcon()).findDrawableByLayerId(R.id.ic_group_count);
        assertTrue(badge instanceof de.calbezo.core.ui.view.BadgeDrawable);
        java.lang.reflect.Field text = badge.getClass().getDeclaredField("text");
        text.setAccessible(true);
        assertEquals("1", text.get(badge));
    }

    @Test
    public void aQuestionIsSubmittedFromTheCommunityPage() throws Exception {
        MainActivity main = CommunityFlow.launch();
        // The question's author id is checked at the end, so the form must be sent as a logged-in
        // user.
        AccountFlow.logIn(main, "ben", "ben-pass-2");
        openConsulting(main);
        // On the consulting tab, the action button opens the question form instead of the deal
        // form.
        main.findViewById(R.id.actionButton).performClick();
        CommunityFlow.waitWhileTimePasses("the form", 5000, () -> main.getCurrentScreen() instanceof SubmitConsultationPage
                && main.getCurrentScreen().getView() != null);
        View form = main.getCurrentScreen().getView();
        Spinner categories = form.findViewById(R.id.sCategories);
        // The spinner holds more than one entry only after the categories have loaded;
        // pickCategory would throw if the name were not there yet.
        CommunityFlow.waitWhileTimePasses("the categories", 10000, () -> categories.getCount() > 1);

        ((EditText) form.findViewById(R.id.etTitle)).setText("Welches Tablet für Kinder?");
        ((EditText) form.findViewById(R.id.etDescription)).setText("Es soll robust sein.");
        // The deal form's helper also works here because this form uses the same spinner id.
        SubmitDealTest.pickCategory(form, "Technik");
        form.findViewById(R.id.bSubmit).performClick();

        CommunityFlow.waitWhileTimePasses("the form to close", 10000, () -> !(main.getCurrentScreen() instanceof SubmitConsultationPage));
        assertEquals(CommunityFlow.string(StringRes.success_consulting_submit), AccountFlow.latestToast());
        JsonObject question = null;
        // The server keeps every posted body; the last post with this title is taken.
        for (JsonObject post : server.posts()) {
            if ("Welches Tablet für Kinder?".equals(post.get("title").getAsString())) {
                question = post;
            }
        }
        // The post is typed as a question, filed under the picked category's id and credited to
        // the logged-in user's id.
        assertEquals("beratung", question.get("type").getAsString());
        assertEquals(51L, question.getAsJsonArray("categoryIds").get(0).getAsLong());
        assertEquals(2L, question.get("authorId").getAsLong());
    }
}
