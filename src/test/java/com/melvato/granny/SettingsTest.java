/*
 * Drives the settings screens through GameHarness key presses and swipes, asserting on the last
 * spoken line. Each test then builds a second GameWorld over the same files to show the choice was
 * saved. open() starts a guest at the main menu and steps UP to the settings entry.
 * settingsOption() steps DOWN to one option, drains what was heard and enters it, so later heard()
 * calls start from that screen. restart() returns the new world after one tick.
 */
package com.melvato.granny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.Voice;

import app.strings.GameScreens;
import app.strings.GameState;
import app.strings.GameStateKt;
import app.strings.GameWorld;
import app.strings.Key;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The settings screens: each change is heard at once and kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private GameHarness game;

    @Before
    public void open() throws Exception {
        game = new GameHarness();
        game.build(GameHarness.SMALL_WORLD);
        game.world.accountState.guest = true;
        game.world.startedUp = true;
        GameStateKt.startMainMenu(game.world, true);
        int settings = game.world.menuOptions.indexOf("settings");
        // Precondition: "settings" is in menuOptions; otherwise indexOf returns -1 and this loop
        // has no exit.
        while (game.world.menuIndex != settings) {
            game.press(Key.UP);
        }
        game.press(Key.ENTER);
        assertEquals(GameState.SETTINGS_MENU, game.state());
    }

    @After
    public void close() {
        game.close();
    }

    private void settingsOption(String option) {
        // Same precondition for settingsOptions: a missing option gives -1 and the DOWN loop never
        // ends.
        int target = GameScreens.settingsOptions.indexOf(option);
        while (game.world.menuIndex != target) {
            game.press(Key.DOWN);
        }
        // Drains the spoken lines so that what follows ENTER is only the new screen's speech.
        game.heard();
        game.press(Key.ENTER);
    }

    /** A second game over the same files, as at the next start. */
    private GameWorld restart() throws Exception {
        // One tick after building, so the new world has run once before the test reads its
        // settings.
        GameWorld next = game.build(GameHarness.SMALL_WORLD);
        game.tick(1);
        return next;
    }

    @Test
    public void speechRatePitchAndVoiceChangeAndStay() throws Exception {
        // Two voices are registered so that ADJUST_DOWN on the voice row has another voice to move
        // to; the assertion expects the second one.
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-first", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, null));
        ShadowTextToSpeech.addVoice(new Voice("en-us-x-second", Locale.US, Voice.QUALITY_HIGH, Voice.LATENCY_NORMAL, false, null));
        settingsOption("tts_settings");
        assertEquals(GameState.TTS_SETTINGS, game.state());
        // One ADJUST_UP step raises the rate by 10 points, from 100 to 110 percent.
        game.press(Key.ADJUST_UP);
        assertEquals("Speech rate: 110 percent", game.last());
        // A swipe along x and then one along y leave the pitch at 110 percent, the same 10-point
        // step as the key.
        game.swipe(1, 300, 0, 0.5f);
        game.swipe(1, 0, -300, 0.5f);
        assertEquals("Speech pitch: 110 percent", game.last());
        // DOWN moves to the voice row, and ADJUST_DOWN picks the other registered voice.
        game.press(Key.DOWN, Key.ADJUST_DOWN);
        assertTrue(game.last(), game.last().endsWith("en-us-x-second"));
        game.press(Key.ESC);
        assertEquals(GameState.SETTINGS_MENU, game.state());
        GameWorld next = restart();
        // The restarted world's TTS engine already has the saved voice applied, read back through
        // its shadow.
        assertEquals("en-us-x-second", shadowOf(next.audioSettings.tts).getCurrentVoice().getName());
        // 1.1f is the stored form of 110 percent, for both rate and pitch.
        assertEquals(1.1f, next.audioSettings.speechRate, 0.001);
        assertEquals(1.1f, next.audioSettings.pitch, 0.001);
    }

    @Test
    public void audioSettingsChangeAndStay() throws Exception {
        settingsOption("volume_settings");
        assertEquals(GameState.VOLUME_SETTINGS, game.state());
        game.press(Key.ADJUST_DOWN);
        // Master volume also moves in steps of 10: from 100 to 90 percent.
        assertEquals("Master volume: 90 percent", game.last());
        // Three DOWNs reach the menu-volume row; its value is checked as the fraction 0.9 instead
        // of a spoken line.
        game.press(Key.DOWN, Key.DOWN, Key.DOWN, Key.ADJUST_DOWN);
        assertEquals(0.9, game.world.menuVolume, 0.001);
        // The starting vibration strength is read first because it is not fixed; it cycles through
        // four levels, so from 3 one step gives (3 + 1) % 4 = 0.
        int vibration = game.world.heartbeatPlayer.strength;
        game.press(Key.DOWN, Key.ADJUST_UP, Key.DOWN, Key.ADJUST_UP);
        assertEquals(2, game.world.rearEffectLevel);
        assertEquals((vibration + 1) % 4, game.world.heartbeatPlayer.strength);
        GameWorld next = restart();
        assertEquals(0.9, next.masterVolume, 0.001);
        assertEquals(0.9, next.menuVolume, 0.001);
        assertEquals(2, next.rearEffectLevel);
        assertEquals((vibration + 1) % 4, next.heartbeatPlayer.strength);
    }

    @Test
    public void voiceChatSettingsChangeAndStay() throws Exception {
        settingsOption("voice_settings");
        assertEquals(GameState.VOICE_SETTINGS, game.state());
        game.press(Key.ADJUST_UP);
        // The mode after one step is read, not fixed; the test needs only that it is no longer
        // "ptt" and that it survives a restart.
        String mode = game.world.voiceChat.mode;
        assertTrue(!"ptt".equals(mode));
        game.press(Key.ESC);
        assertEquals(GameState.SETTINGS_MENU, game.state());
        assertEquals(mode, restart().voiceChat.mode);
    }

    @Test
    public void languageChangesTheSpeech() throws Exception {
        settingsOption("language");
        assertEquals(GameState.LANGUAGE_SELECTION_MENU, game.state());
        // Steps down the language codes until "de" is selected; the spoken name is the language's
        // own, Deutsch.
        while (!"de".equals(game.world.lang.codes.get(game.world.menuIndex))) {
            game.press(Key.DOWN);
        }
        assertEquals("Deutsch", game.last());
        game.heard();
        game.press(Key.ENTER);
        // Right after ENTER the settings menu is announced in German.
        assertTrue(game.heard().get(0).startsWith("Einstellungen"));
        assertEquals("de", game.world.languageCode);
        assertEquals(GameState.SETTINGS_MENU, game.state());
        assertEquals("de", restart().languageCode);
    }

    @Test
    public void accountAndFeedbackOpenFromTheSettings() {
        settingsOption("account_settings");
        assertEquals(GameState.ACCOUNT_MENU, game.state());
        assertTrue(game.heard().get(0).startsWith("Account"));
        game.press(Key.ESC);
        assertEquals(GameState.SETTINGS_MENU, game.state());
        settingsOption("feedback_menu");
        // As a guest, the feedback option opens no screen and only tells the player to log in.
        assertEquals("Log in to send feedback. You can do it in Settings, Account.", game.last());
    }
}
