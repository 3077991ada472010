/*
 * Drives the feedback screens through the harness against the server rule, checking both what the
 * game speaks and what the server state holds. Each test starts logged in with settings open.
 * feedbackMenu walks the settings list to the feedback entry and opens one of its items. compose
 * fills the text screen the game launched and sends it, and giveBack hands that screen's result
 * back to the game. Later steps then wait on a condition with Online.tickUntil.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import app.strings.GameScreens;
import app.strings.GameState;
import app.strings.Key;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ServerState;

/** Feedback: send one, find it in "my feedbacks" with its mark, read the thread, reply. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * The rule supplies the server whose state the assertions read, and the logIn call used in
     * start.
     */
    @Rule
    public final Online server = new Online();
    private GameHarness game;

    @Before
    public void start() throws Exception {
        game = new GameHarness();
        // One room is enough because only menus are used, never play.
        game.build(GameHarness.SMALL_WORLD);
        // Language and startedUp are set directly rather than through the language and intro
        // screens that FirstStartTest walks, so texts resolve in English from the first tick.
        game.world.languageCode = "en";
        game.world.startedUp = true;
        server.logIn(game.world, "Fay", "fay@example.org");
        game.world.openSettingsMenu(false);
    }

    @After
    public void close() {
        game.close();
    }

    private String text(String key, Object... args) {
        return game.world.getLocalizedString(key, args);
    }

    /** Opens Settings, Feedback, then the entry at index of its list. */
    private void feedbackMenu(int index) {
        game.world.openSettingsMenu(false);
        // Presses DOWN one entry at a time until the cursor sits on the feedback entry, so the
        // walk follows the list's order rather than a fixed count of presses.
        int target = GameScreens.settingsOptions.indexOf("feedback_menu");
        while (game.world.menuIndex != target) {
            game.press(Key.DOWN);
        }
        game.press(Key.ENTER);
        assertEquals(GameState.LIST_VIEW, game.state());
        // In these tests, index 0 opens the composer and index 1 opens the list of the player's
        // own feedback.
        for (int i = 0; i < index; i++) {
            game.press(Key.DOWN);
        }
        // Clears what heard() returns, so a later heard() sees only what follows opening the
        // entry.
        game.heard();
        game.press(Key.ENTER);
    }

    /** Types into the text screen the game opened and sends it. */
    private TextActivity compose(String... texts) {
        // The same request code 42 is passed to giveBack, which pairs the result with this launch.
        TextActivity screen = Online.screen(game.activity, TextActivity.class, 42);
        Online.type(screen, texts);
        Online.click(screen, text("send_button"));
        return screen;
    }

    /** Whether the list menu on screen holds this line. */
    private boolean shown(String line) {
        // The raw List cast reads the dialog's lines; this is true only while a list view is up
        // and one of its lines equals the text exactly.
        return game.state() == GameState.LIST_VIEW && ((java.util.List) game.world.choiceDialog.initial).contains(line);
    }

    private void giveBack(Activity screen) {
        Online.giveBack(game.activity, screen, 42);
    }

    @Test
    public void aSentFeedbackShowsInTheListAndItsThreadTakesAReply() {
        feedbackMenu(0);
        TextActivity screen = compose("Door sound", "The kitchen door makes no sound when it opens.");
        // RESULT_OK shows the screen accepted the title and the message.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        giveBack(screen);
        Online.tickUntil(game, () -> game.heard().contains(text("feedback_sent")));
        // The stored feedback keeps the title apart, and each line as a pair whose element 1 is
        // the text.
        ServerState.Feedback sent = server.state.feedback.get(0);
        assertEquals("Door sound", sent.title);
        assertEquals("The kitchen door makes no sound when it opens.", sent.lines.get(0)[1]);

        feedbackMenu(1);
        // Before any reply, the entry carries the read mark.
        String read = "Door sound, " + text("feedback_read_mark");
        Online.tickUntil(game, () -> shown(read));
        // The reply is added on the server side, so the menu is reopened to reload the list; the
        // entry's mark must then turn to unread.
        server.state.adminReply(sent.id, "Thanks, fixed in the next version.");
        feedbackMenu(1);
        String fresh = "Door sound, " + text("feedback_unread_mark");
        Online.tickUntil(game, () -> shown(fresh));

        // ENTER opens the thread, where the reply shows as a message line labelled as coming from
        // the admin.
        game.press(Key.ENTER);
        String answer = text("message_line", text("feedback_from_admin"), "Thanks, fixed in the next version.");
        Online.tickUntil(game, () -> shown(answer));
        // UP from the answer, then ENTER, opens the composer for a reply.
        game.press(Key.UP, Key.ENTER);
        screen = compose("It works now, thank you.");
        giveBack(screen);
        // Three lines are expected: the first message, the admin reply and this reply, so the new
        // one sits at index 2.
        Online.tickUntil(game, () -> sent.lines.size() == 3);
        assertEquals("It works now, thank you.", sent.lines.get(2)[1]);
        // spoken() is cumulative, so the line counts even if an earlier heard() call consumed it.
        Online.tickUntil(game, () -> game.spoken().contains(text("reply_sent")));
    }

    @Test
    public void anEmptyOrShortMessageIsRefused() {
        feedbackMenu(0);
        TextActivity screen = compose("Door sound", "Too short.");
        // The same error key comes with a different count: 10 when the message is too short, and 1
        // once the message is valid but the title is empty.
        assertEquals(text("error_feedback_too_short", 10), screen.status.getText().toString());
        Online.type(screen, "", "The kitchen door makes no sound when it opens.");
        Online.click(screen, text("send_button"));
        assertEquals(text("error_feedback_too_short", 1), screen.status.getText().toString());
        // A refused text leaves the screen open for correction.
        assertTrue(!screen.isFinishing());
        // Leaving with back and ticking two frames must send nothing, so the server holds no
        // feedback.
        Online.click(screen, text("back_button"));
        giveBack(screen);
        game.tick(2);
        assertTrue(server.state.feedback.isEmpty());
    }
}
