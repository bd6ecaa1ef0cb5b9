/*
 * Robolectric tests that drive one post's comment screen against a stub server started fresh for
 * each test. Each test types into the comment field and presses submit, then waits with time
 * passing until the list or the server's stored comments show the outcome. Most tests log in as
 * anna through openAsAnna first, and one stays a guest. The tests cover a comment with a reply, an
 * image refused on EDGE and sent on Wi-Fi, a session renewed after the server expires it, a guest
 * refused, and a blank comment refused.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.res.R;
import app.res.StringRes;

import com.google.gson.JsonObject;

import de.calbezo.app.AppRunner;
import de.calbezo.app.account.AccountFlow;
import de.calbezo.app.account.LoginDialog;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.PluralRes;
import de.calbezo.core.api.dao.AccountManager;
import de.calbezo.core.ui.fragment.ImageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubServer;

/** Writing a comment, a reply and a comment with an image, and what the app refuses. */
@RunWith(RobolectricTestRunner.class)
public class WriteCommentTest {

    /**
     * A new stub server for each test, whose stored comments, request log and sessions the
     * assertions read.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // The session is cleared after the server starts, so each test begins as a guest whatever
        // an earlier test left in the static account state.
        server = AppRunner.startServer();
        AccountManager.setSession(null);
    }

    @After
    public void tearDown() throws Exception {
        // Stops the server started in setUp.
        server.shutdown();
    }

    /**
     * Logs in, opens the post's comments and waits for a known existing comment, so later clicks
     * act on a loaded list rather than an empty one.
     */
    private PostCommentsList openAsAnna(MainActivity main) throws Exception {
        AccountFlow.logIn(main, "anna", "anna-pass-1");
        PostDetailActivity details = CommunityFlow.openComments(main, "Kaffeevollautomat mit Milchsystem");
        PostCommentsList comments = CommunityFlow.comments(details);
        CommunityFlow.waitWhileTimePasses("the comments", 10000, () -> CommunityFlow.shows(comments.getView(), "Super Preis, habe sofort bestellt!"));
        return comments;
    }

    /**
     * Only sets the text and clicks submit without waiting, so every caller waits for its own
     * expected outcome.
     */
    private static void write(PostCommentsList comments, String text) {
        ((EditText) comments.getView().findViewById(R.id.etComment)).setText(text);
        comments.getView().findViewById(R.id.bSubmit).performClick();
    }

    /**
     * Searches the server's stored comments linearly for exact content and gives the first match,
     * or null when none exists, which proves that nothing was sent.
     */
    private JsonObject serverComment(String text) {
        for (JsonObject comment : server.comments()) {
            if (text.equals(comment.get("content").getAsString())) {
                return comment;
            }
        }
        return null;
    }

    @Test
    public void aCommentAndThenAReplyAppear() throws Exception {
        MainActivity main = CommunityFlow.launch();
        PostCommentsList comments = openAsAnna(main);
        View view = comments.getView();
        RecyclerView list = CommunityFlow.list(view);

        write(comments, "Gerade bestellt, danke!");
        CommunityFlow.waitWhileTimePasses("the comment", 10000, () -> CommunityFlow.shows(list, "Gerade bestellt, danke!"));
        JsonObject comment = serverComment("Gerade bestellt, danke!");
        // The stored comment must carry user id 1, which ties it to the logged-in author.
        assertEquals(1L, comment.get("userId").getAsLong());
        // After a successful send, the field is expected to be empty.
        assertEquals("", ((EditText) view.findViewById(R.id.etComment)).getText().toString());

        // Clicking Reply on another comment's row opens the reply box, which must quote that
        // comment and name its author before the reply is written.
        CommunityFlow.row(list, "Gibt es den auch in Weiß?").findViewById(R.id.bReply).performClick();
        CommunityFlow.waitWhileTimePasses("the reply box", 5000,
                () -> CommunityFlow.shows(view.findViewById(R.id.tvMessage), "Gibt es den auch in Weiß?"));
        assertTrue(CommunityFlow.shows(view.findViewById(R.id.tvAuthored), "Gast123"));
        write(comments, "Ja, auch in Weiß.");
        // The one-answer plural with count 1 as its argument, so it matches the row's toggle label
        // once the reply is stored.
        String showOne = main.getResources().getQuantityString(PluralRes.comment_show_answers_tpl, 1, 1);
        CommunityFlow.waitWhileTimePasses("the answer count", 10000,
                () -> CommunityFlow.shows(CommunityFlow.row(list, "Gibt es den auch in Weiß?"), showOne));
        // Answers stay collapsed until toggled, so the reply's text only enters the list after
        // this click.
        CommunityFlow.row(list, "Gibt es den auch in Weiß?").findViewById(R.id.bToggleAnswers).performClick();
        CommunityFlow.waitWhileTimePasses("the reply", 10000, () -> CommunityFlow.shows(list, "Ja, auch in Weiß."));
        JsonObject reply = serverComment("Ja, auch in Weiß.");
        // The reply's parent is the comment it answered, id 204 on the server.
        assertEquals(204L, reply.get("parentId").getAsLong());
        assertEquals(View.GONE, view.findViewById(R.id.replyBox).getVisibility());
    }

    /**
     * Replaces the network info that ConnectivityManager reports with a connected network of the
     * given type and subtype, which is the input to the app's check for a slow network.
     */
    private static void setNetwork(int type, int subtype) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void aCommentWithAnImage() throws Exception {
        MainActivity main = CommunityFlow.launch();
        PostCommentsList comments = openAsAnna(main);
        RecyclerView list = CommunityFlow.list(comments.getView());
        CommunityFlow.pickImage(comments.getActivity(), comments.getView().findViewById(R.id.bAttachImage),
                CommunityFlow.galleryPhoto(main, "foto.png"));
        // Picking the photo only attaches it and shows a toast, and nothing is sent yet.
        assertEquals(CommunityFlow.string(StringRes.success_attach_image), AccountFlow.latestToast());

        // on a slow mobile network (EDGE) the image is refused and nothing is sent
        setNetwork(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        // With an image attached on EDGE, the send is expected to be refused with the slow-network
        // toast.
        write(comments, "Hier ein Foto.");
        CommunityFlow.waitWhileTimePasses("the refusal", 5000,
                () -> CommunityFlow.string(StringRes.app_error_image_slow_network).equals(AccountFlow.latestToast()));
        // A null result shows that the server stored no comment.
        assertEquals(null, serverComment("Hier ein Foto."));

        // on WLAN it goes, the image after the comment
        setNetwork(ConnectivityManager.TYPE_WIFI, 0);
        // The text stays in the field after the refusal, so a bare click resends the same comment
        // with its image.
        comments.getView().findViewById(R.id.bSubmit).performClick();
        CommunityFlow.waitWhileTimePasses("the comment", 10000, () -> CommunityFlow.shows(list, "Hier ein Foto."));
        // The image reaches the stored comment after the comment itself, so it needs its own wait.
        CommunityFlow.waitWhileTimePasses("the image", 10000, () -> serverComment("Hier ein Foto.").has("images"));
        JsonObject stored = serverComment("Hier ein Foto.");
        assertEquals(1, stored.getAsJsonArray("images").size());
        // The row counts as showing the image once its image container holds exactly one child.
        CommunityFlow.waitWhileTimePasses("the image in the row", 10000, () -> ((android.view.ViewGroup) CommunityFlow.row(list, "Hier ein Foto.")
                .findViewById(R.id.llImageContainer)).getChildCount() == 1);

        // a tap on the image shows it in full
        ((android.view.ViewGroup) CommunityFlow.row(list, "Hier ein Foto.").findViewById(R.id.llImageContainer)).getChildAt(0).performClick();
        ImageDialog dialog = AccountFlow.waitForDialog(comments.getActivity(), ImageDialog.class);
        String url = stored.getAsJsonArray("images").get(0).getAsJsonObject().get("url").getAsString();
        assertTrue(dialog.getDialog().isShowing());
        // The full image counts as loaded once the server logged a GET of that path answered with
        // 200.
        AppRunner.waitFor("the full image", 10000, () -> server.requests().contains(
                "GET " + url.substring(url.indexOf("/uploads")) + " → HTTP/1.1 200 OK"));
    }

    @Test
    public void aRunOutSessionIsRenewedBeforeTheCommentGoes() throws Exception {
        MainActivity main = CommunityFlow.launch();
        PostCommentsList comments = openAsAnna(main);
        // Kept to prove later that the key was replaced.
        String firstSession = AccountManager.getAccountKey();
        // Every session on the server runs out, so the next write starts with a session the server
        // no longer accepts.
        server.expireSessions();

        write(comments, "Nach einer Stunde geschrieben");
        CommunityFlow.waitWhileTimePasses("the comment", 10000,
                () -> CommunityFlow.shows(CommunityFlow.list(comments.getView()), "Nach einer Stunde geschrieben"));
        assertEquals(1L, serverComment("Nach einer Stunde geschrieben").get("userId").getAsLong());
        // Afterwards the account key must differ, the user must still be logged in, and the server
        // must hold just one session, the new one.
        assertFalse("a new session is kept", firstSession.equals(AccountManager.getAccountKey()));
        assertTrue(AccountManager.isLoggedIn());
        assertEquals("the run-out one is gone", 1, server.sessionCount());
    }

    @Test
    public void aGuestIsAskedToLogIn() throws Exception {
        MainActivity main = CommunityFlow.launch();
        PostDetailActivity details = CommunityFlow.openComments(main, "Kaffeevollautomat mit Milchsystem");
        PostCommentsList comments = CommunityFlow.comments(details);
        CommunityFlow.waitWhileTimePasses("the comments", 10000, () -> CommunityFlow.shows(comments.getView(), "Super Preis, habe sofort bestellt!"));
        // The count before sending, which later proves that nothing was added.
        int before = server.comments().size();

        write(comments, "Als Gast geschrieben");
        // A guest's send opens the login dialog and shows a toast, and the server's comment count
        // and the typed text stay unchanged.
        CommunityFlow.waitWhileTimePasses("the login", 5000, () -> AccountFlow.dialog(details, LoginDialog.class) != null);
        assertEquals(CommunityFlow.string(StringRes.app_error_commenting_as_guest), AccountFlow.latestToast());
        assertEquals(before, server.comments().size());
        assertEquals("the text stays", "Als Gast geschrieben",
                ((EditText) comments.getView().findViewById(R.id.etComment)).getText().toString());
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        MainActivity main = CommunityFlow.launch();
        PostCommentsList comments = openAsAnna(main);
        int before = server.comments().size();

        // Text made only of spaces counts as empty, so an error shows on the field and the
        // server's count is unchanged.
        write(comments, "   ");
        EditText input = comments.getView().findViewById(R.id.etComment);
        CommunityFlow.waitWhileTimePasses("the error", 5000, () -> input.getError() != null);
        assertEquals(CommunityFlow.string(StringRes.app_error_no_comment), input.getError().toString());
        assertEquals(before, server.comments().size());
    }
}
