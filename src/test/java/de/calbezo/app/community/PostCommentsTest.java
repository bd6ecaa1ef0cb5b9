/*
 * Checks a post's comments, reached from the post's detail activity, against a stub server started
 * for each test. Most tests use CommunityFlow.openComments to get the detail activity for a post
 * title and CommunityFlow.comments to get its comments list, then read the list's items directly
 * alongside what the rows show. Two tests add comments to post 101 on the server before launching,
 * so the first load already sees them, and then check paging at the list's end and the jump button
 * that appears after a fling. The others cover folded replies and a detail screen started with its
 * comments open.
 */
package de.calbezo.app.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.res.R;

import de.calbezo.app.AppRunner;
import de.calbezo.app.details.PostDetailActivity;
import de.calbezo.app.main.MainActivity;
import de.calbezo.core.api.PluralRes;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** A post's comments, opened from its detail screen: reading, paging, replies. */
@RunWith(RobolectricTestRunner.class)
public class PostCommentsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRunner.startServer();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void aPostsCommentsOpenFromItsDetails() throws Exception {
        MainActivity main = CommunityFlow.launch();
        PostDetailActivity details = CommunityFlow.openComments(main, "Kaffeevollautomat mit Milchsystem");
        View view = CommunityFlow.comments(details).getView();
        AppRunner.waitFor("the comments", 10000, () -> CommunityFlow.shows(view, "Super Preis, habe sofort bestellt!"));
        assertTrue(CommunityFlow.shows(view, "Gibt es den auch in Weiß?"));
        assertTrue(CommunityFlow.shows(view, "anna"));
        assertTrue(CommunityFlow.shows(view, "Gast123"));
        // Replies are not part of the first load; a reply's text stays absent until its parent's
        // toggle is pressed, as the reply test below shows.
        assertFalse("replies stay folded", CommunityFlow.shows(view, "Danke für die Rückmeldung!"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void detailsStartedAtTheCommentsOpenThem() throws Exception {
        // the tablet's open comments panel is handed on to the phone's detail screen
        MainActivity main = CommunityFlow.launch();
        // Finds the post among the main screen's rows. The click only records a detail intent,
        // which the test extends with open_comments before building the activity itself.
        RecyclerView deals = CommunityFlow.list(main.getWindow().getDecorView());
        AppRunner.waitFor("the post in the list", 5000, () -> CommunityFlow.row(deals, "Kaffeevollautomat mit Milchsystem") != null);
        CommunityFlow.row(deals, "Kaffeevollautomat mit Milchsystem").performClick();
        android.content.Intent intent = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity().putExtra("open_comments", true);
        // The intent's class name decides which detail subclass gets built, so these steps work
        // for whichever detail activity the click chose.
        PostDetailActivity details = (PostDetailActivity) org.robolectric.Robolectric.buildActivity(
                (Class<? extends PostDetailActivity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // Right after setup, the comments fragment or its view may not exist yet, hence the null
        // checks inside the wait.
        AppRunner.waitFor("the comments", 10000, () -> CommunityFlow.comments(details) != null && CommunityFlow.comments(details).getView() != null
                && CommunityFlow.shows(CommunityFlow.comments(details).getView(), "Super Preis, habe sofort bestellt!"));
    }

    @Test
    public void aLongThreadLoadsItsNextPageAtTheEnd() throws Exception {
        // Seventeen comments are added to post 101 before launch. With the post's two own
        // top-level comments that makes 19, of which the first page holds 15.
        for (int i = 1; i <= 17; i++) {
            CommunityFlow.serverComment(server, 101, null, "Kommentar " + i);
        }
        MainActivity main = CommunityFlow.launch();
        PostDetailActivity details = CommunityFlow.openComments(main, "Kaffeevollautomat mit Milchsystem");
        PostCommentsList comments = CommunityFlow.comments(details);
        RecyclerView list = CommunityFlow.list(comments.getView());
        AppRunner.waitFor("the first page", 10000, () -> comments.getItems().size() == 15);

        // Scrolls far down up to ten times, each scroll followed by a wait whose condition is
        // always true, and stops early once the second page has brought the count to 19.
        for (int i = 0; i < 10 && comments.getItems().size() < 19; i++) {
            list.scrollBy(0, 5000);
            AppRunner.waitFor("the next page", 3000, () -> true);
        }
        AppRunner.waitFor("the next page", 10000, () -> comments.getItems().size() >= 19);
        assertEquals(19, comments.getItems().size());
        // Collecting the texts in a set finds duplicates: 19 items together with 19 distinct texts
        // means no comment was appended twice.
        java.util.Set<String> texts = new java.util.HashSet<>();
        for (de.calbezo.core.api.model.Comment comment : comments.getItems()) {
            texts.add(comment.getContent());
        }
        assertEquals("each comment once", 19, texts.size());
        // The first and the last seeded comments are both present, so neither page was skipped.
        assertTrue(texts.contains("Kommentar 1") && texts.contains("Kommentar 17"));
    }

    @Test
    public void theJumpButtonOfAFlingSlidesAwayAgain() throws Exception {
        // Twelve added comments make the list long enough for a fling to move it.
        for (int i = 1; i <= 12; i++) {
            CommunityFlow.serverComment(server, 101, null, "Kommentar " + i);
        }
        MainActivity main = CommunityFlow.launch();
        PostCommentsList comments = CommunityFlow.comments(CommunityFlow.openComments(main, "Kaffeevollautomat mit Milchsystem"));
        AppRunner.waitFor("the comments", 10000, () -> comments.getItems().size() >= 12);
        View end = comments.getView().findViewById(R.id.bJumpScrollEnd);
        // A fast downward fling makes the jump-to-end button appear; the test then waits for it to
        // hide again with no further touch.
        CommunityFlow.list(comments.getView()).fling(0, 20000);
        CommunityFlow.waitWhileTimePasses("the button", 5000, () -> end.getVisibility() == View.VISIBLE);
        CommunityFlow.waitWhileTimePasses("the button to go", 10000, () -> end.getVisibility() == View.GONE);
    }

    @Test
    public void repliesShowAndHideUnderTheirComment() throws Exception {
        MainActivity main = CommunityFlow.launch();
        PostDetailActivity details = CommunityFlow.openComments(main, "Kaffeevollautomat mit Milchsystem");
        PostCommentsList comments = CommunityFlow.comments(details);
        RecyclerView list = CommunityFlow.list(comments.getView());
        AppRunner.waitFor("the comments", 10000, () -> CommunityFlow.row(list, "Super Preis") != null);
        // These are the quantity strings for a single reply; the parent row shows the first while
        // folded and the second while open.
        String show = details.getResources().getQuantityString(PluralRes.comment_show_answers_tpl, 1, 1);
        String hide = details.getResources().getQuantityString(PluralRes.comment_hide_answers_tpl, 1, 1);
        assertTrue(CommunityFlow.shows(CommunityFlow.row(list, "Super Preis"), show));

        // Toggling inserts the reply into the same item list, directly after its parent, which is
        // why it sits at index 1.
        CommunityFlow.row(list, "Super Preis").findViewById(R.id.bToggleAnswers).performClick();
        AppRunner.waitFor("the reply", 10000, () -> CommunityFlow.shows(list, "Danke für die Rückmeldung!"));
        assertTrue(CommunityFlow.shows(CommunityFlow.row(list, "Super Preis"), hide));
        assertEquals("Super Preis, habe sofort bestellt!", comments.getItems().get(0).getContent());
        assertEquals("the reply right under its comment", "Danke für die Rückmeldung!", comments.getItems().get(1).getContent());
        assertEquals("ben", comments.getItems().get(1).getUserName());

        // A second toggle removes the reply again, leaving only the two top-level comments.
        CommunityFlow.row(list, "Super Preis").findViewById(R.id.bToggleAnswers).performClick();
        AppRunner.waitFor("the reply to go", 5000, () -> !CommunityFlow.shows(list, "Danke für die Rückmeldung!"));
        assertEquals(2, comments.getItems().size());
        assertTrue(CommunityFlow.shows(CommunityFlow.row(list, "Super Preis"), show));
    }
}
