/*
 * Checks the deal form opened from the main screen's action button, against a stub server started
 * for each test, with no session at the start and the device reported as connected over Wi-Fi.
 * openForm opens the form and waits until its category spinner has loaded; type and pickCategory
 * then fill the fields and the tests tap submit. Results are read either from the form itself
 * (field errors, toasts, visibility) or from the posts the server received, found by title with
 * serverPost. Some tests enter in other ways: through shared intents, with the category cache
 * emptied, or under another application class for which no image is needed.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import app.res.R;
import app.res.StringRes;

import com.google.gson.JsonObject;

import de.calbezo.app.AppRunner;
import de.calbezo.app.Variants;
import de.calbezo.app.account.AccountFlow;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.model.Category;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Submitting a deal from the main screen's action button. */
@RunWith(RobolectricTestRunner.class)
public class SubmitDealTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // Logs out any session left from earlier, so tests that never log in act as a guest.
        AccountManager.setSession(null);
        // a phone on WLAN (the default network of the host is a slow mobile one)
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype 0, availability and state; both
        // states are CONNECTED.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Package-private like type and pickCategory, which ConsultingTest reuses. It returns only
     * once the spinner holds more than one entry, so later category picks can find their names.
     */
    static SubmitDeal openForm(MainActivity main) throws Exception {
        main.findViewById(R.id.actionButton).performClick();
        CommunityFlow.waitWhileTimePasses("the form", 5000, () -> main.getCurrentScreen() instanceof SubmitDeal
                && main.getCurrentScreen().getView() != null);
        SubmitDeal form = (SubmitDeal) main.getCurrentScreen();
        Spinner categories = form.getView().findViewById(R.id.sCategories);
        CommunityFlow.waitWhileTimePasses("the categories", 10000, () -> categories.getCount() > 1);
        return form;
    }

    /**
     * Sets the text directly, without key events.
     */
    static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /**
     * Finds the entry by its Category name rather than by position; an unknown name fails the test
     * at once instead of leaving the form without a category.
     */
    static void pickCategory(View form, String name) {
        Spinner spinner = form.findViewById(R.id.sCategories);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(((Category) spinner.getItemAtPosition(i)).getName())) {
                spinner.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no category " + name);
    }

    /**
     * Returns the first received post with the title, or null while none has arrived; the waits
     * below poll it.
     */
    private JsonObject serverPost(String title) {
        for (JsonObject post : server.posts()) {
            if (title.equals(post.get("title").getAsString())) {
                return post;
            }
        }
        return null;
    }

    @Test
    public void aDealWithAnImageReachesTheServer() throws Exception {
        MainActivity main = CommunityFlow.launch();
        AccountFlow.logIn(main, "anna", "anna-pass-1");
        SubmitDeal form = openForm(main);
        View view = form.getView();

        type(view, R.id.etTitle, "Kaffeemühle zum halben Preis");
        type(view, R.id.etDescription, "Elektrische Kaffeemühle mit Kegelmahlwerk.");
        pickCategory(view, "Lebensmittel");
        type(view, R.id.etUrl, "https://shop.example.org/muehle");
        // The price is typed with a decimal comma and the comparison price with a point; both
        // arrive at the server as numbers, 24.99 and 49.9.
        type(view, R.id.etPrice, "24,99");
        type(view, R.id.etPriceComparison, "49.9");
        // The image is chosen through the form's image button from a gallery photo, and it has to
        // be uploaded before the post can carry its URL.
        CommunityFlow.pickImage(main, view.findViewById(R.id.bSelectImage), CommunityFlow.galleryPhoto(main, "deal.png"));
        view.findViewById(R.id.bSubmit).performClick();

        // The wait needs an imageUrl containing /uploads/, so a post that arrived before its image
        // upload does not end it.
        CommunityFlow.waitWhileTimePasses("the deal", 10000, () -> serverPost("Kaffeemühle zum halben Preis") != null
                && serverPost("Kaffeemühle zum halben Preis").has("imageUrl")
                && serverPost("Kaffeemühle zum halben Preis").get("imageUrl").getAsString().contains("/uploads/"));
        JsonObject deal = serverPost("Kaffeemühle zum halben Preis");
        // userdeal is the type for deals, as beratung is for questions; 61 is the id of the picked
        // Lebensmittel category and 1 the logged-in user's id.
        assertEquals("userdeal", deal.get("type").getAsString());
        assertEquals("https://shop.example.org/muehle", deal.get("link").getAsString());
        assertEquals(24.99, deal.get("price").getAsDouble(), 0.001);
        assertEquals(49.9, deal.get("comparisonPrice").getAsDouble(), 0.001);
        assertEquals(61L, deal.getAsJsonArray("categoryIds").get(0).getAsLong());
        assertEquals(1L, deal.get("authorId").getAsLong());
        // The form closes and the success toast shows only after the post has been sent, so these
        // checks come after the server wait.
        CommunityFlow.waitWhileTimePasses("the form to close", 5000, () -> !(main.getCurrentScreen() instanceof SubmitDeal));
        assertEquals(CommunityFlow.string(StringRes.success_deal_submit), AccountFlow.latestToast());
    }

    @Test
    public void missingFieldsAreRefusedOneByOne() throws Exception {
        MainActivity main = CommunityFlow.launch();
        AccountFlow.logIn(main, "anna", "anna-pass-1");
        SubmitDeal form = openForm(main);
        View view = form.getView();
        // Counts the posts before the taps, so the end can show that none of the refused submits
        // reached the server.
        int posts = server.posts().size();

        // Each tap stops at the first missing field, in the order title, description, category,
        // link, image. Each step fills exactly the field that the previous tap refused, so the
        // next refusal comes from the next field.
        view.findViewById(R.id.bSubmit).performClick();
        assertEquals(CommunityFlow.string(StringRes.app_error_no_title), String.valueOf(((EditText) view.findViewById(R.id.etTitle)).getError()));

        type(view, R.id.etTitle, "Ein Deal");
        view.findViewById(R.id.bSubmit).performClick();
        assertEquals(CommunityFlow.string(StringRes.app_error_no_description), String.valueOf(((EditText) view.findViewById(R.id.etDescription)).getError()));

        type(view, R.id.etDescription, "Beschreibung");
        view.findViewById(R.id.bSubmit).performClick();
        // A missing category is reported by toast rather than by a field error, as is the missing
        // image.
        assertEquals(CommunityFlow.string(StringRes.app_error_no_category), AccountFlow.latestToast());

        pickCategory(view, "Technik");
        view.findViewById(R.id.bSubmit).performClick();
        assertEquals("the prefilled https://www. is no link", CommunityFlow.string(StringRes.app_error_no_link),
                String.valueOf(((EditText) view.findViewById(R.id.etUrl)).getError()));

        type(view, R.id.etUrl, "https://shop.example.org/deal");
        view.findViewById(R.id.bSubmit).performClick();
        assertEquals("this app wants an image", CommunityFlow.string(StringRes.app_error_image_empty), AccountFlow.latestToast());

        // Gives any request a moment to arrive before counting, so a late post would still be
        // caught.
        CommunityFlow.waitWhileTimePasses("a moment", 1000, () -> true);
        assertEquals(posts, server.posts().size());
        // After five refusals the form is still the current screen.
        assertTrue(main.getCurrentScreen() instanceof SubmitDeal);
    }

    /** Opens the form and fills in a guest's deal with an image. */
    private static View guestDeal(MainActivity main, String title) throws Exception {
        // Fills everything a guest's deal needs, image included, but does not submit, so each
        // caller decides how to tap.
        View view = openForm(main).getView();
        type(view, R.id.etTitle, title);
        type(view, R.id.etDescription, "Von einem Gast.");
        pickCategory(view, "Technik");
        type(view, R.id.etUrl, "https://shop.example.org/gast");
        CommunityFlow.pickImage(main, view.findViewById(R.id.bSelectImage), CommunityFlow.galleryPhoto(main, "deal.png"));
        return view;
    }

    @Test
    public void aGuestGivesAnEmailAddress() throws Exception {
        MainActivity main = CommunityFlow.launch();
        View view = guestDeal(main, "Gast-Deal");
        // Without a stored address, a guest's submit first asks for an e-mail in a dialog instead
        // of sending.
        view.findViewById(R.id.bSubmit).performClick();

        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("the e-mail dialog", dialog);
        EditText email = CommunityFlow.editText(dialog.getWindow().getDecorView());
        email.setText("gast@example.org");
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();

        CommunityFlow.waitWhileTimePasses("the deal", 10000, () -> serverPost("Gast-Deal") != null);
        // The entered address is kept for later use, while the guest stays logged out.
        assertEquals("gast@example.org", AccountManager.getEmail());
        assertFalse(AccountManager.isLoggedIn());
    }

    @Test
    public void aGuestWithAStoredEmailSendsOneDealForTwoTaps() throws Exception {
        // A stored address lets a guest's submit go out without the dialog, so both taps below
        // reach the sending step directly.
        AccountManager.setEmail("gast@example.org");
        MainActivity main = CommunityFlow.launch();
        View view = guestDeal(main, "Zweimal getippt");
        view.findViewById(R.id.bSubmit).performClick();
        // The second tap comes before the first request can finish; the count below must still be
        // one.
        view.findViewById(R.id.bSubmit).performClick();

        CommunityFlow.waitWhileTimePasses("the deal", 10000, () -> serverPost("Zweimal getippt") != null);
        // Waits a further moment after the first post arrives, so a second one could still land
        // before counting.
        CommunityFlow.waitWhileTimePasses("a moment", 2000, () -> true);
        int sent = 0;
        for (JsonObject post : server.posts()) {
            sent += "Zweimal getippt".equals(post.get("title").getAsString()) ? 1 : 0;
        }
        assertEquals(1, sent);
    }

    @Test
    public void aTouchOnTheExpirationDateOpensOnePicker() throws Exception {
        MainActivity main = CommunityFlow.launch();
        View view = openForm(main).getView();
        // A single ACTION_DOWN on the date field ticks the expiration checkbox and shows the date
        // picker; exactly one dialog may have been shown since the test began.
        view.findViewById(R.id.etExpirationDate).dispatchTouchEvent(
                android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(((android.widget.CheckBox) view.findViewById(R.id.cbEnableExpirationDate)).isChecked());
        assertEquals(1, org.robolectric.shadows.ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void aSubmitBeforeTheCategoriesLoadedAsksForOne() throws Exception {
        MainActivity main = CommunityFlow.launch();
        // Empties the cached deal categories, so the form has to fetch them from the server.
        de.calbezo.core.api.dao.ContentCache.categoriesFor("userdealcat").clear(); // none fetched yet
        // Takes the stub server's private store by reflection and holds its monitor for the whole
        // block, so the lock is released only after the assertion.
        java.lang.reflect.Field store = StubServer.class.getDeclaredField("store");
        store.setAccessible(true);
        synchronized (store.get(server)) { // the server answers only after the tap
            main.findViewById(R.id.actionButton).performClick();
            // Runs the pending main-looper work, so the form's screen and view exist before it is
            // filled.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View view = main.getCurrentScreen().getView();
            type(view, R.id.etTitle, "Ein Deal");
            type(view, R.id.etDescription, "Beschreibung");
            view.findViewById(R.id.bSubmit).performClick();
            // With no categories in the spinner yet, the submit is refused for a missing category,
            // the same toast as in the one-by-one test.
            assertEquals(CommunityFlow.string(StringRes.app_error_no_category), AccountFlow.latestToast());
        }
    }

    /**
     * A plain-text share intent of the kind another app sends.
     */
    private static Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    /**
     * Waits until the current screen is the deal form with exactly this link in its URL field, so
     * a form still showing an older link does not count.
     */
    private static void waitForFormWith(MainActivity main, String link) throws Exception {
        CommunityFlow.waitWhileTimePasses("the form with " + link, 10000, () -> main.getCurrentScreen() instanceof SubmitDeal
                && main.getCurrentScreen().getView() != null
                && link.equals(((EditText) main.getCurrentScreen().getView().findViewById(R.id.etUrl)).getText().toString()));
    }

    @Test
    public void aSharedLinkOpensTheFormFilledIn() throws Exception {
        // a shop's page shared from the browser starts the app with the deal form, the link filled in
        org.robolectric.android.controller.ActivityController<MainActivity> app =
                CommunityFlow.launch(share("https://shop.example.org/angebot/42"));
        MainActivity main = app.get();
        waitForFormWith(main, "https://shop.example.org/angebot/42");
        View view = main.getCurrentScreen().getView();
        // A gone remove-image button means the form holds no image.
        assertEquals("no image is taken from a link", View.GONE, view.findViewById(R.id.bRemoveImage).getVisibility());
        assertNull("no import error", org.robolectric.shadows.ShadowDialog.getLatestDialog());

        // the app is running: another shared link opens the form anew, and no push handling takes over
        app.newIntent(share("https://shop.example.org/angebot/43"));
        waitForFormWith(main, "https://shop.example.org/angebot/43");
        CommunityFlow.waitWhileTimePasses("a moment", 1000, () -> true);
        // Still the deal form after a moment, so nothing replaced it after the second share.
        assertTrue(main.getCurrentScreen() instanceof SubmitDeal);

        // a shared picture becomes the deal's image
        app.newIntent(new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, CommunityFlow.galleryPhoto(main, "shared.png")));
        // An image share fills the form's image, which shows as the remove-image button becoming
        // visible.
        CommunityFlow.waitWhileTimePasses("the form with the image", 10000, () -> main.getCurrentScreen() instanceof SubmitDeal
                && main.getCurrentScreen().getView() != null
                && main.getCurrentScreen().getView().findViewById(R.id.bRemoveImage).getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(application = Variants.MeinBaby123.class) // the app that wants no image
    public void aDealWithoutAnImageReachesTheServerWhereTheAppAllowsIt() throws Exception {
        // The same steps as the image test without the picture; here the submit succeeds and the
        // form closes.
        MainActivity main = CommunityFlow.launch();
        AccountFlow.logIn(main, "anna", "anna-pass-1");
        View view = openForm(main).getView();
        type(view, R.id.etTitle, "Kinderwagen im Angebot");
        type(view, R.id.etDescription, "Ohne Bild eingereicht.");
        pickCategory(view, "Technik");
        type(view, R.id.etUrl, "https://shop.example.org/kinderwagen");
        view.findViewById(R.id.bSubmit).performClick();

        CommunityFlow.waitWhileTimePasses("the form to close", 10000, () -> !(main.getCurrentScreen() instanceof SubmitDeal));
        assertEquals(CommunityFlow.string(StringRes.success_deal_submit), AccountFlow.latestToast());
        JsonObject deal = serverPost("Kinderwagen im Angebot");
        assertEquals("https://shop.example.org/kinderwagen", deal.get("link").getAsString());
        // The post may carry an imageUrl field, but not one that points into the uploads.
        assertFalse("no image", deal.has("imageUrl") && deal.get("imageUrl").getAsString().contains("/uploads/"));
    }
}
