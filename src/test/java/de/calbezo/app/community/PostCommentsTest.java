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
        assertFalse("replies stay folded", CommunityFlow.shows(view, "Danke für die Rückmeldung!"));
    }

    @Test
    public void aLongThreadLoadsItsNextPageAtTheEnd() throws Exception {
        for (int i = 1; i <= 17; i++) {
            CommunityFlow.serverComment(server, 101, null, "Kommentar " + i);
        }
        MainActivity main = CommunityFlow.launch();
        PostDetailActivity details = CommunityFlow.openComments(main, "Kaffeevollautomat mit Milchsystem");
        PostCommentsList comments = CommunityFlow.comments(details);
        RecyclerView list = CommunityFlow.list(comments.getView());
        AppRunner.waitFor("the first page", 10000, () -> comments.getItems().size() == 15);
        System.out.println("REQ1 " + server.requests());

        for (int i = 0; i < 10 && comments.getItems().size() < 19; i++) {
            list.scrollBy(0, 5000);
            AppRunner.waitFor("the next page", 3000, () -> true);
        }
        AppRunner.waitFor("the next page", 10000, () -> comments.getItems().size() >= 19);
        System.out.println("REQ2 " + server.requests());
        assertEquals(19, comments.getItems().size());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        AppRunner.waitFor("the last comment", 5000, () -> CommunityFlow.shows(list, "Kommentar 17"));
    }

    @Test
    public void repliesShowAndHideUnderTheirComment() throws Exception {
        MainActivity main = CommunityFlow.launch();
        PostDetailActivity details = CommunityFlow.openComments(main, "Kaffeevollautomat mit Milchsystem");
        PostCommentsList comments = CommunityFlow.comments(details);
        RecyclerView list = CommunityFlow.list(comments.getView());
        AppRunner.waitFor("the comments", 10000, () -> CommunityFlow.row(list, "Super Preis") != null);
        String show = details.getResources().getQuantityString(PluralRes.comment_show_answers_tpl, 1, 1);
        String hide = details.getResources().getQuantityString(PluralRes.comment_hide_answers_tpl, 1, 1);
        assertTrue(CommunityFlow.shows(CommunityFlow.row(list, "Super Preis"), show));

        CommunityFlow.row(list, "Super Preis").findViewById(R.id.bToggleAnswers).performClick();
        AppRunner.waitFor("the reply", 10000, () -> CommunityFlow.shows(list, "Danke für die Rückmeldung!"));
        assertTrue(CommunityFlow.shows(CommunityFlow.row(list, "Super Preis"), hide));
        assertEquals("the reply right under its comment", 1,
                comments.getItems().indexOf(comments.getItems().get(0)) + 1);
        assertEquals("Danke für die Rückmeldung!", comments.getItems().get(1).getContent());
        assertEquals("ben", comments.getItems().get(1).getUserName());

        CommunityFlow.row(list, "Super Preis").findViewById(R.id.bToggleAnswers).performClick();
        AppRunner.waitFor("the reply to go", 5000, () -> !CommunityFlow.shows(list, "Danke für die Rückmeldung!"));
        assertEquals(2, comments.getItems().size());
        assertTrue(CommunityFlow.shows(CommunityFlow.row(list, "Super Preis"), show));
    }
}
