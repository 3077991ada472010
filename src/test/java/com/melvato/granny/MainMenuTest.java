/*
 * Drives the main menu of a small test world through a GameHarness, one test per option. Each test
 * presses keys or sends gestures, then checks the game state it lands in, the lines spoken and,
 * for sounds, whether audio is playing. The setup leaves the world at the menu as an
 * English-speaking guest. choose() is the shared way to move to an option and select it.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.strings.GameState;
import app.strings.GameStateKt;
import app.strings.Key;
import app.strings.SoundSource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main menu's options, reached with keys and with gestures. */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    private GameHarness game;

    @Before
    public void open() throws Exception {
        game = new GameHarness();
        game.build(GameHarness.SMALL_WORLD);
        // Guest mode, English and a finished start-up put the game straight at the menu, and
        // English is what lets the literal strings checked below match.
        game.world.accountState.guest = true;
        game.world.languageCode = "en";
        game.world.startedUp = true;
        GameStateKt.startMainMenu(game.world, true);
        // The lines spoken so far are taken and dropped, so a test's first heard() call starts
        // after the menu's opening speech.
        game.heard();
    }

    @After
    public void close() {
        game.close();
    }

    /** Moves the main menu to option and selects it. */
    private void choose(String option) {
        // For example, an option at index 3 with the menu at 0 takes three Down presses; a missing
        // option fails the assertion below, with the full option list in its message.
        int target = game.world.menuOptions.indexOf(option);
        assertTrue(option + " in " + game.world.menuOptions, target >= 0);
        while (game.world.menuIndex != target) {
            game.press(Key.DOWN);
        }
        // Drops the speech from the moves, so heard() after Enter begins with the chosen screen's
        // first line, which the how-to-play test checks with get(0).
        game.heard();
        game.press(Key.ENTER);
    }

    @Test
    public void gesturesMoveAndSelect() {
        // A swipe one way moves to option 1 and the opposite swipe back to 0; the double tap then
        // selects option 0, and the swipe whose first argument is 2 backs out to the menu.
        game.swipe(1, 300, 0, 0.5f);
        assertEquals(1, game.world.menuIndex);
        assertTrue(game.heard().contains("Explore the house"));
        game.swipe(1, -300, 0, 0.5f);
        assertEquals(0, game.world.menuIndex);
        game.doubleTap(1, 0.5f);
        assertEquals(GameState.DIFFICULTY_SELECTION, game.state());
        game.swipe(2, 0, 300, 0.5f);
        assertEquals(GameState.START_SCREEN, game.state());
    }

    @Test
    public void howToPlayReadsTheLinesInOrder() {
        choose("how_to_play");
        assertEquals(GameState.HOW_TO_PLAY_MODE, game.state());
        assertTrue(game.heard().get(0).startsWith("How to play."));
        game.press(Key.DOWN);
        assertTrue(game.heard().get(0).startsWith("Use headphones."));
        game.press(Key.ESC);
        assertEquals(GameState.START_SCREEN, game.state());
    }

    @Test
    public void achievementsListTheirState() {
        // Unlocked before the screen opens, so the list shows it; two Down presses land on an
        // unlocked entry and the next one on a locked entry.
        game.world.gameFlow.unlockAchievement("ESCAPE_ON_DAY_1");
        choose("achievements");
        assertEquals(GameState.ACHIEVEMENTS_MODE, game.state());
        game.press(Key.DOWN, Key.DOWN);
        assertTrue(game.last(), game.last().endsWith(": unlocked"));
        game.press(Key.DOWN);
        assertTrue(game.last(), game.last().endsWith(": locked"));
    }

    @Test
    public void leaderboardOpensItsList() {
        choose("leaderboard");
        assertEquals(GameState.LIST_VIEW, game.state());
        game.press(Key.ENTER);
        assertEquals(GameState.LEADERBOARD_DIFFICULTY, game.state());
        game.press(Key.ESC, Key.ESC);
        assertEquals(GameState.START_SCREEN, game.state());
    }

    @Test
    public void theMenuThemeFadesInToTheMenuMusicVolume() {
        SoundSource music = game.world.hudState.musicVoice;
        game.tick(90);
        // After 90 ticks the fade-in must be complete: the effective level, volume times fade
        // gain, equals the menu volume to within 0.001.
        assertEquals(game.world.menuVolume, music.volume * music.fadeGain, 0.001);
        music.fadeOut(300);
        game.tick(12);
        assertFalse(music.isPlaying());
    }

    @Test
    public void soundTestPlaysTheChosenSound() {
        choose("sound_test_room");
        assertEquals(GameState.SOUND_TEST_MODE, game.state());
        game.press(Key.ENTER);
        assertTrue(anyVoiceBusy());
        // Each sound of the pack is listed once.
        Set<String> listed = new HashSet<>();
        // Steps through as many entries as the pack has noises; Set.add returns false on a repeat,
        // which fails the test with that entry's name.
        for (int i = 0; i < game.world.sounds.noises.size(); i++) {
            assertTrue(game.last(), listed.add(game.last()));
            game.press(Key.DOWN);
        }
        while (!"game_theme".equals(game.last())) {
            game.press(Key.DOWN);
        }
        game.press(Key.ENTER);
        assertEquals("game_theme", game.world.hudState.musicVoice.clip.label);
        assertTrue(game.world.hudState.musicVoice.isPlaying());
    }

    @Test
    public void speakerTestMovesTheSound() {
        choose("test_speakers");
        assertEquals(GameState.SPEAKER_TEST_MODE, game.state());
        assertTrue(game.heard().contains("Left"));
        game.press(Key.DOWN);
        assertTrue(game.heard().contains("Front"));
        assertTrue(anyVoiceBusy());
    }

    @Test
    public void storyPlaysUntilStopped() {
        choose("listen_to_story");
        assertEquals(GameState.STORY_MODE, game.state());
        assertTrue(anyVoiceBusy());
        game.press(Key.ESC);
        assertEquals(GameState.START_SCREEN, game.state());
    }

    @Test
    public void donationOpensItsLink() {
        choose("donation_menu");
        // Runs posted main-thread work, so the activity start has happened before the shadow is
        // asked for it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent intent = shadowOf(game.activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
    }

    @Test
    public void quitAsksThenEnds() {
        choose("quit_game");
        assertEquals(GameState.CONFIRM_EXIT_FROM_MENU, game.state());
        // Enter on the prompt's first choice goes back to the menu; Down then Enter picks the
        // other choice and quits.
        game.press(Key.ENTER);
        assertEquals(GameState.START_SCREEN, game.state());
        choose("quit_game");
        game.press(Key.DOWN, Key.ENTER);
        assertEquals(GameState.QUITTING, game.state());
    }

    private boolean anyVoiceBusy() {
        // Checks voice slots 0 to 71 and stops at the first busy one.
        for (int i = 0; i < 72; i++) {
            if (NativeAudio.INSTANCE.isBusy(i)) {
                return true;
            }
        }
        return false;
    }
}
