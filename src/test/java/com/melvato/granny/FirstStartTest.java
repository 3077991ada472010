/*
 * Replays a first launch through GameHarness with nothing preset, asserting each state that the
 * key presses lead to, from language selection through the intro question and the account choice
 * to the main menu.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.strings.GameState;
import app.strings.Key;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first start: language, the intro question, the account choice, then the main menu. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    private GameHarness game;

    @After
    public void close() {
        game.close();
    }

    @Test
    public void firstStartReachesTheMainMenuAsAGuest() throws Exception {
        game = new GameHarness();
        game.build(GameHarness.SMALL_WORLD);
        // One tick lets the game put up its first screen; English is the first language heard.
        game.tick(1);
        assertEquals(GameState.LANG_SELECTION, game.state());
        assertTrue(game.heard().get(0).contains("English"));
        game.press(Key.ENTER);
        assertEquals(GameState.INTRO_PROMPT, game.state());
        game.press(Key.ENTER);
        assertEquals(GameState.ACCOUNT_MENU, game.state());
        // Two DOWNs reach the guest entry of the account menu. On the confirmation that follows,
        // DOWN then ENTER moves on to the start screen.
        game.press(Key.DOWN, Key.DOWN, Key.ENTER);
        assertEquals(GameState.CONFIRM_GUEST, game.state());
        game.press(Key.DOWN, Key.ENTER);
        assertEquals(GameState.START_SCREEN, game.state());
        List<String> lines = game.spoken();
        assertTrue(lines.toString(), lines.contains("Main menu. New game"));
    }

    @Test
    public void howToPlayAtTheFirstStartLeadsOnToTheAccountChoice() throws Exception {
        game = new GameHarness();
        game.build(GameHarness.SMALL_WORLD);
        game.tick(1);
        // ENTER picks the language, then DOWN moves from the intro's first answer to how-to-play.
        game.press(Key.ENTER, Key.DOWN, Key.ENTER);
        assertEquals(GameState.HOW_TO_PLAY_MODE, game.state());
        game.press(Key.ESC);
        assertEquals(GameState.ACCOUNT_MENU, game.state());
        game.press(Key.DOWN, Key.DOWN, Key.ENTER, Key.DOWN, Key.ENTER);
        assertEquals(GameState.START_SCREEN, game.state());
        // Building again over the same files shows the first start is not repeated: the next
        // launch lands straight on the start screen.
        game.build(GameHarness.SMALL_WORLD);
        game.tick(1);
        assertEquals(GameState.START_SCREEN, game.state());
    }
}
