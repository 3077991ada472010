/*
 * Checks voice chat end to end through the OnlinePlay rule, which supplies logged-in game
 * harnesses, online rooms and a scripted microphone level. Each test drives a player with key
 * presses or finger calls, then polls with until(..) until the shared VoiceState reaches the
 * expected state. Spoken feedback is checked with said(..) against the localized text. The
 * microphone source is static Robolectric state, so it is cleared after every test.
 */
package com.melvato.granny;

import static com.melvato.granny.OnlinePlay.id;
import static com.melvato.granny.OnlinePlay.said;
import static com.melvato.granny.OnlinePlay.text;
import static com.melvato.granny.OnlinePlay.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;

import app.strings.GameScreens;
import app.strings.GameState;
import app.strings.Key;
import app.strings.VoiceState;


import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

/** Voice chat: the microphone permission, push to talk and open mode, frames between players, the mic test. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
    @Rule
    public final OnlinePlay online = new OnlinePlay();

    /**
     * ShadowAudioRecord's source is static, so a level set with OnlinePlay.microphone would
     * otherwise carry over into the next test.
     */
    @After
    public void clearMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    /**
     * Opens the voice settings screen from the main menu and leaves the player on it, which the
     * mode and mic-test tests depend on.
     */
    private static void voiceSettings(GameHarness g) {
        OnlinePlay.mainMenu(g, "settings");
        int target = GameScreens.settingsOptions.indexOf("voice_settings");
        // The loop is bounded by the list size, so it ends even if the target is never reached
        // (indexOf gives -1). In that case the state assertion after ENTER fails.
        for (int i = 0; i < GameScreens.settingsOptions.size() && g.world.menuIndex != target; i++) {
            g.press(Key.DOWN);
        }
        g.press(Key.ENTER);
        assertEquals(GameState.VOICE_SETTINGS, g.state());
    }

    @Test
    public void theMicrophoneIsAskedForOnceBeforeGoingOnline() throws Exception {
        // With the permission denied, going online has to ask for it first.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        GameHarness ann = online.player("Ann");
        OnlinePlay.mainMenu(ann, "play_online");
        assertEquals(GameState.LIST_VIEW, ann.state());
        said(ann, text(ann, "mic_permission_prompt"));
        ann.press(Key.ENTER);
        // Runs the work posted to the main looper so that the permission request is recorded on
        // the shadow activity.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(ann.activity).getLastRequestedPermission();
        // 43 is the request code the activity is expected to use for the microphone request.
        assertEquals(43, asked.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Robolectric does not answer permission requests, so the test grants the permission and
        // delivers the result to the activity itself.
        ann.activity.onRequestPermissionsResult(43, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        until(() -> ann.state() == GameState.ONLINE_MENU && ann.world.roomState.localPlayerId > 0, ann);
        said(ann, text(ann, "mic_allowed"));
        // Asked once: without the permission, play online now goes straight on.
        ann.press(Key.ESC);
        // The permission is denied again. Going online must now skip the prompt and create the
        // room state directly.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        OnlinePlay.mainMenu(ann, "play_online");
        assertTrue(ann.world.roomState != null);
    }

    @Test
    public void pushToTalkSendsTheVoiceToTheOthers() throws Exception {
        GameHarness[] p = online.coop("Ann", "Bob");
        GameHarness ann = p[0], bob = p[1];
        OnlinePlay.microphone(8000);
        VoiceState voice = ann.world.voiceChat;
        OnlinePlay.finger(ann, 0);
        // The first finger call opens the mic in push-to-talk mode. until(..) keeps both players
        // running while it waits.
        until(() -> voice.micOpen, ann, bob);
        said(ann, text(ann, "mic_open"));
        // Bob gets a playback handle for Ann's id only once her voice frames reach him. The handle
        // is expected to be 0.
        until(() -> bob.world.voiceChat.handles.containsKey(id(ann)), ann, bob);
        assertEquals(0, bob.world.voiceChat.handles.get(id(ann)));
        OnlinePlay.finger(ann, 2);
        assertFalse(voice.micOpen);
        said(ann, text(ann, "mic_closed"));
        // Closing the mic must also stop recording and bring sendState back to 0. Bob never spoke,
        // so Ann holds no handle for him.
        until(() -> !voice.recording && voice.sendState == 0, ann, bob);
        assertFalse(ann.world.voiceChat.handles.containsKey(id(bob)));
    }

    @Test
    public void inOpenModeAHoldTurnsTheMicrophoneOnAndTheNextOff() throws Exception {
        GameHarness ann = online.player("Ann");
        voiceSettings(ann);
        // ENTER on the first voice settings item switches the mode to open, as the assertion
        // checks.
        ann.press(Key.ENTER);
        assertEquals("open", ann.world.voiceChat.mode);
        ann.press(Key.ESC);
        GameHarness bob = online.player("Bob");
        online.goOnline(ann);
        online.goOnline(bob);
        online.meet(ann, bob);
        online.startCoop(ann, bob);
        OnlinePlay.microphone(8000);
        OnlinePlay.finger(ann, 0);
        until(() -> ann.world.voiceChat.micOpen, ann, bob);
        OnlinePlay.finger(ann, 2);
        until(() -> bob.world.voiceChat.handles.containsKey(id(ann)), ann, bob);
        // In open mode, the finger call that would close the mic in push-to-talk leaves it open.
        // Only the next hold turns it off.
        assertTrue(ann.world.voiceChat.micOpen);
        OnlinePlay.finger(ann, 0);
        until(() -> !ann.world.voiceChat.micOpen, ann, bob);
        OnlinePlay.finger(ann, 2);
        said(ann, text(ann, "mic_closed"));
    }

    @Test
    public void theMicTestPlaysBackWhatWasSaidAndRejectsSilence() throws Exception {
        GameHarness ann = online.player("Ann");
        voiceSettings(ann);
        VoiceState voice = ann.world.voiceChat;
        // UP from the voice settings entry position is expected to land on the voice_test item.
        ann.press(Key.UP);
        assertEquals("voice_test", app.strings.VoiceControl.voiceMenuKeys.get(ann.world.menuIndex));
        // A level of 0 feeds silence, so the test must end with no recorded blocks and must say
        // the silent notice.
        OnlinePlay.microphone(0);
        ann.press(Key.ENTER);
        said(ann, text(ann, "voice_test_speak"));
        until(() -> voice.blocks == null, ann);
        said(ann, text(ann, "mic_test_silent"));
        // Waits for recording to stop before changing the microphone level for the second attempt.
        until(() -> !voice.recording, ann);
        OnlinePlay.microphone(8000);
        ann.heard();
        ann.press(Key.ENTER);
        // After the countdown, the recorded blocks must hold sound louder than -55 dB.
        until(() -> voice.countdown <= 0, ann);
        assertTrue(voice.blocks != null && !voice.blocks.isEmpty());
        assertTrue(voice.loudestDb > -55);
        // blocks going back to null after a positive playIndex shows the recording was played back
        // and then freed.
        until(() -> voice.blocks == null, ann);
        assertTrue(voice.playIndex > 0);
        assertFalse(ann.heard().contains(text(ann, "mic_test_silent")));
        assertNull(voice.blocks);
    }
}
