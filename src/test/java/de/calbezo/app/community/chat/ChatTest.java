/*
 * Robolectric tests of the community chat against a stub server that serves a chat socket. Some
 * tests open the chat tab and read its message RecyclerView, whose newest row comes first. Others
 * create SocketChatService instances directly, using tokens fetched through the tab's repository,
 * connect them to the configured chat URL and read their values with getValue(). The tests cover
 * two clients exchanging messages, the tab's history, sending and refusing text, guests, mentions,
 * avatar taps and reconnecting after a lost connection.
 */
package de.calbezo.app.community.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.account.LoginDialog;
import de.calbezo.app.base.BottomTab;
import de.calbezo.app.community.chat.objects.SocketChatMessage;
import de.calbezo.app.main.MainActivity;
import de.calbezo.app.main.MainScreens;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.api.dao.ApiConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The live chat: the app's chat service and its tab against the replacement server's chat socket. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * Replaced during the lost-connection test, so tearDown stops whichever server is current.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
        // Each test starts logged out, whatever an earlier test left in the static account state.
        AccountManager.setSession(null);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Switches to the community tab and waits both for history rows and for the loading overlay to
     * disappear, so each test starts on a loaded, idle chat.
     */
    private static SocketChat openChat(MainActivity activity) throws Exception {
        MainScreens.openTab(activity, BottomTab.COMMUNITY);
        SocketChat chat = MainScreens.waitFor(activity, SocketChat.class);
        AppRunner.waitFor("the history", 10000, () -> messages(chat).getChildCount() > 0
                && chat.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        return chat;
    }

    private static RecyclerView messages(SocketChat chat) {
        return chat.getView().findViewById(R.id.rv_chat_messages);
    }

    /**
     * The row texts of the message list in screen order; the tests read index 0 as the newest
     * row's author name.
     */
    private static List<String> shown(SocketChat chat) {
        return AppRunner.texts(messages(chat));
    }

    private static String input(SocketChat chat) {
        return ((EditText) chat.getView().findViewById(R.id.etMessage)).getText().toString();
    }

    @Test
    public void twoClientsOfTheServiceSeeEachOthersMessages() throws Exception {
        MainActivity activity = MainScreens.launch();
        SocketChat chat = openChat(activity);
        // Each login replaces the account key, so each token must be fetched right after its own
        // login to belong to that user.
        chat.repository.loginUser("anna", "anna-pass-1").blockingAwait();
        String annaToken = chat.repository.fetchChatToken(AccountManager.getAccountKey()).blockingGet();
        chat.repository.loginUser("ben", "ben-pass-2").blockingAwait();
        String benToken = chat.repository.fetchChatToken(AccountManager.getAccountKey()).blockingGet();

        String url = ApiConfig.getInstance().getChatConfig().url;
        SocketChatService anna = new SocketChatService(url);
        SocketChatService ben = new SocketChatService(url);
        anna.connect(annaToken);
        ben.connect(benToken);
        // Both clients must hold their history before anything is sent; the server's history has
        // two messages.
        AppRunner.waitFor("both histories", 10000, () -> anna.getMessages().getValue() != null && ben.getMessages().getValue() != null);
        assertEquals(2, anna.getMessages().getValue().size());
        assertTrue(anna.getWriteEnabled().getValue());

        anna.sendMessage("Hallo Ben");
        // Three messages means the two from history plus anna's, and index 0 is the newest.
        AppRunner.waitFor("Anna's message at Ben", 10000, () -> ben.getMessages().getValue().size() == 3);
        SocketChatMessage got = ben.getMessages().getValue().get(0);
        assertEquals("Hallo Ben", got.getContent());
        assertEquals("anna", got.getUserName());
        // The sent signal is expected only at the sender, while ben's value stays null.
        assertEquals(Boolean.TRUE, anna.getMessageSent().getValue());
        assertEquals("ben got no sent signal for anna's message", null, ben.getMessageSent().getValue());

        ben.sendMessage("Hallo Anna");
        AppRunner.waitFor("Ben's reply at Anna", 10000, () -> anna.getMessages().getValue().size() == 4);
        assertEquals("Hallo Anna", anna.getMessages().getValue().get(0).getContent());
        // Ben's messages are expected to carry the admin flag.
        assertTrue(anna.getMessages().getValue().get(0).isAdmin());
        // Closes both sockets before tearDown stops the server.
        anna.disconnect();
        ben.disconnect();
    }

    @Test
    public void theChatTabShowsTheHistoryAndOthersMessages() throws Exception {
        MainActivity activity = MainScreens.launch();
        SocketChat chat = openChat(activity);
        List<String> texts = shown(chat);
        assertTrue(texts.toString(), texts.contains("Willkommen im Chat!"));
        assertTrue(texts.toString(), texts.contains("Hallo zusammen, gibt es heute gute Kaffee-Deals?"));
        // newest first
        assertTrue(texts.indexOf("Hallo zusammen, gibt es heute gute Kaffee-Deals?") < texts.indexOf("Willkommen im Chat!"));

        // Ben logs in through the tab's repository only to get a chat token for a second, separate
        // client.
        chat.repository.loginUser("ben", "ben-pass-2").blockingAwait();
        SocketChatService ben = new SocketChatService(ApiConfig.getInstance().getChatConfig().url);
        ben.connect(chat.repository.fetchChatToken(AccountManager.getAccountKey()).blockingGet());
        AppRunner.waitFor("Ben's history", 10000, () -> ben.getMessages().getValue() != null);
        ben.sendMessage("Neue Kaffee-Deals sind da");
        AppRunner.waitFor("Ben's message in the tab", 10000, () -> shown(chat).contains("Neue Kaffee-Deals sind da"));
        // The tab's newest row is ben's message, so its first text is his name.
        assertEquals("ben", shown(chat).get(0));
        ben.disconnect();
    }

    @Test
    public void aLoggedInUserSendsAMessageAndSeesIt() throws Exception {
        MainActivity activity = MainScreens.launch();
        MainScreens.logIn(activity, "anna", "anna-pass-1");
        SocketChat chat = openChat(activity);
        // Waits for the send button to be enabled before typing; the hint must then name the
        // logged-in user.
        AppRunner.waitFor("the send button", 10000, () -> chat.getView().findViewById(R.id.bSubmit).isEnabled());
        EditText field = chat.getView().findViewById(R.id.etMessage);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chat_as, "anna"), field.getHint().toString());

        field.setText("   ");
        chat.getView().findViewById(R.id.bSubmit).performClick();
        // Blank text gets a field error, and the server's history stays at its two messages.
        assertNotNull("blank text is refused", field.getError());
        assertEquals(2, server.chatHistory().size());

        // The surrounding spaces are expected to be trimmed, and the server appends the message as
        // its third entry, at index 2.
        field.setText("  Gibt es Rabatt?  ");
        chat.getView().findViewById(R.id.bSubmit).performClick();
        AppRunner.waitFor("the message in the list", 10000, () -> shown(chat).contains("Gibt es Rabatt?"));
        assertEquals("anna", shown(chat).get(0));
        assertEquals("the input is cleared", "", input(chat));
        assertEquals("Gibt es Rabatt?", server.chatHistory().get(2).get("text").getAsString());
    }

    @Test
    public void aGuestIsAskedToLogIn() throws Exception {
        MainActivity activity = MainScreens.launch();
        SocketChat chat = openChat(activity);
        EditText field = chat.getView().findViewById(R.id.etMessage);
        // For a guest the send button is disabled and the field shows the guest hint.
        assertFalse(chat.getView().findViewById(R.id.bSubmit).isEnabled());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chat_message_hint_guest), field.getHint().toString());

        // The count is taken before the tap, so the assertion checks that exactly one toast came
        // from this down and up pair.
        int toasts = ShadowToast.shownToastCount();
        field.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_error_chat_as_guest), ShadowToast.getTextOfLatestToast());
        assertEquals("one hint per tap", toasts + 1, ShadowToast.shownToastCount());
        assertNotNull("the login dialog", MainScreens.waitFor(activity, LoginDialog.class));
    }

    @Test
    public void tappingAMessageMentionsItsAuthor() throws Exception {
        MainActivity activity = MainScreens.launch();
        MainScreens.logIn(activity, "ben", "ben-pass-2");
        SocketChat chat = openChat(activity);
        AppRunner.waitFor("the send button", 10000, () -> chat.getView().findViewById(R.id.bSubmit).isEnabled());
        EditText field = chat.getView().findViewById(R.id.etMessage);
        field.setText("Hi");

        // Tapping a message appends "@author " with a single space and puts the cursor at the end
        // of the text.
        messages(chat).getChildAt(0).performClick(); // anna's message, the newest
        assertEquals("Hi @anna ", input(chat));
        assertEquals(input(chat).length(), field.getSelectionStart());
        // A second tap on the same message must leave the text as it is.
        messages(chat).getChildAt(0).performClick();
        assertEquals("a second tap adds no second mention", "Hi @anna ", input(chat));
    }

    @Test
    public void tappingAnAvatarOpensTheProfile() throws Exception {
        MainActivity activity = MainScreens.launch();
        SocketChat chat = openChat(activity);
        // Row 1 is the second newest message, ben's welcome; its avatar starts the profile
        // activity with the item extra 2 and "chat" as its text extra.
        messages(chat).getChildAt(1).findViewById(R.id.ivUser).performClick(); // ben's welcome
        android.content.Intent profile = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(de.calbezo.app.community.PortraitProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(2L, profile.getLongExtra("item", 0));
        assertEquals("chat", profile.getStringExtra("text"));
    }

    @Test
    public void aGuestCannotMention() throws Exception {
        MainActivity activity = MainScreens.launch();
        SocketChat chat = openChat(activity);
        // A guest's tap on a message adds no mention, so the field stays empty.
        messages(chat).getChildAt(0).performClick();
        assertEquals("", input(chat));
    }

    @Test
    public void mentionsJoinTheTextWithOneSpace() {
        // The name is trimmed and trailing spaces collapse to one before "@name ", blank text
        // gives only the mention, and text already ending in that mention stays unchanged.
        assertEquals("@anna ", de.calbezo.app.community.chat.utils.ChatTextUtils.addMention("anna", "  "));
        assertEquals("hi @anna ", de.calbezo.app.community.chat.utils.ChatTextUtils.addMention(" anna", "hi   "));
        assertEquals("hi @anna ", de.calbezo.app.community.chat.utils.ChatTextUtils.addMention("anna", "hi @anna "));
    }

    @Test
    public void aLostConnectionIsShownAndRetryReconnects() throws Exception {
        MainActivity activity = MainScreens.launch();
        SocketChat chat = openChat(activity);
        View overlay = chat.getView().findViewById(R.id.llErrorOverlay);
        assertEquals(View.GONE, overlay.getVisibility());

        // Stopping the server drops the socket, and within 15 seconds the overlay must show the
        // status template filled with the disconnected text.
        server.shutdown();
        AppRunner.waitFor("the error overlay", 15000, () -> overlay.getVisibility() == View.VISIBLE);
        String expected = RuntimeEnvironment.getApplication().getString(R.string.chat_error_status_tpl,
                RuntimeEnvironment.getApplication().getString(R.string.chat_error_disconnected));
        assertEquals(expected, ((TextView) chat.getView().findViewById(R.id.tvErrorSubHeading)).getText().toString());

        // A new server on the configured address; after Retry, exactly one chat client must be
        // connected, the tab's own.
        server = AppRunner.startServer();
        chat.getView().findViewById(R.id.bRetry).performClick();
        AppRunner.waitFor("the reconnect", 15000, () -> overlay.getVisibility() == View.GONE
                && chat.getView().findViewById(R.id.fl_loading).getVisibility() == View.GONE);
        assertEquals(1, server.chatClients());
    }
}
