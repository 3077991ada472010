/*
 * Drives voice chat for a GameWorld: the voice settings menu, the microphone permission prompt,
 * the mic toggle and a per-frame update. updateVoice is the central step that the other actions
 * call with a zero time step after changing VoiceState. It works out whether voice is active in
 * the current room and resets remote voice handles when the room id changes. It also runs the
 * three-second mic test record-and-playback, starts or stops the microphone thread, and places
 * each remote speaker's voice by distance. Menu state lives in z.menuIndex, which indexes
 * voiceMenuKeys.
 */
package app.strings;

import android.util.Log;

import app.account.ActionHandler;
import app.account.BackgroundTask;
import app.account.MicrophoneRecorder;
import app.account.NullCheckKt;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import com.melvato.granny.NativeAudio;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonObject;
import kotlinx.serialization.json.JsonPrimitive;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class VoiceControl {
    /**
     * Order of the rows in the voice settings menu. handleKey and voiceItemText both index this
     * list with z.menuIndex.
     */
    public static final List voiceMenuKeys = CollectionsKt.listOf(new String[]{"voice_mode", "voice_volume", "voice_test"});

    /**
     * Runs intent at once when there is no microphone session or permission is already granted.
     * Otherwise it marks voice as connected, saves settings and shows a one-item prompt menu;
     * fallbackIntent is passed as that menu's alternative action.
     */
    public static final void requestMicPermission(GameWorld z, Function0 fallbackIntent, Function0 intent) {
        Intrinsics.checkNotNullParameter(z, "<this>");
        MicrophoneRecorder multiplayerSession = z.multiplayerSession;
        if (multiplayerSession == null || multiplayerSession.hasPermission()) {
            intent.invoke();
            return;
        }
        VoiceState voiceState = z.voiceChat;
        voiceState.connected = true;
        GameStateKt.saveSettings(z);
        GameActions.showListMenu(z, z.getLocalizedString("voice_settings"), new Cell(CollectionsKt.listOf(z.getLocalizedString("mic_permission_prompt")), new FriendItemClickAction(z, intent, multiplayerSession), fallbackIntent));
    }

    /**
     * UP and DOWN wrap around the rows. ESC leaves the menu. ENTER on the test row starts a mic
     * test. ADJUST keys and ENTER on other rows change the selected setting and announce the new
     * value.
     */
    public static final void handleKey(GameWorld z, Key key) {
        Intrinsics.checkNotNullParameter(z, "<this>");
        Intrinsics.checkNotNullParameter(key, "key");
        VoiceState vc = z.voiceChat;
        List list = voiceMenuKeys;
        if (key == Key.UP || key == Key.DOWN) {
            int n = list.size();
            int idx = z.menuIndex;
            // Adding n before the modulo keeps UP from going negative. With 3 rows, UP from 0
            // gives (0-1+3)%3 = 2, and DOWN from 2 gives 0.
            z.menuIndex = (key == Key.UP ? idx - 1 + n : idx + 1) % n;
            SoundManager.playSound(z.hudState, "menu_navigate", 6);
            z.showMessage(voiceItemText(z), true);
            return;
        }
        if (key == Key.ESC) {
            // Leaving the menu drops any mic test that is still running.
            vc.blocks = null;
            GameStateKt.saveSettings(z);
            GameAssets.backToMenu(z);
            return;
        }
        // If there is no microphone session, ENTER on the test row falls through to the adjust
        // branch, where it matches no case and returns silently.
        boolean enterOnTest = key == Key.ENTER && Intrinsics.areEqual(list.get(z.menuIndex), "voice_test");
        if (enterOnTest) {
            MicrophoneRecorder multiplayerSession = z.multiplayerSession;
            if (multiplayerSession != null) {
                if (multiplayerSession.hasPermission()) {
                    // A new test starts only when none is running and the mic is not already
                    // recording. The dB floor of -120 lets any real reading replace it. The
                    // zero-step update right away starts the recorder, because blocks is now set
                    // and the countdown is positive.
                    if (vc.blocks == null && !vc.recording) {
                        vc.blocks = new ArrayList();
                        vc.countdown = 3.0d;
                        vc.loudestDb = -120.0d;
                        vc.playIndex = 0;
                        z.showLocalizedMessage("voice_test_speak", true);
                        updateVoice(z, 0.0d);
                        return;
                    }
                    return;
                } else {
                    // Both callbacks reopen the voice settings menu without the spoken hint,
                    // whether permission is granted or not.
                    requestMicPermission(z, new VoiceMenuAction(z, 0), new VoiceMenuAction(z, 1));
                    return;
                }
            }
        }
        if (key == Key.ADJUST_DOWN || key == Key.ADJUST_UP || key == Key.ENTER) {
            // ENTER counts as a step forward, like ADJUST_UP.
            int delta = key == Key.ADJUST_DOWN ? -1 : 1;
            String sel = (String)list.get(z.menuIndex);
            switch (sel) {
                case "voice_mode": {
                    List modes = VoiceState.voiceModes;
                    int i = modes.indexOf(vc.mode) + delta;
                    // The double modulo wraps negative indexes. From "ptt" (index 0) with delta
                    // -1, i = -1, and ((-1 % 3) + 3) % 3 = 2 gives "off".
                    vc.mode = (String)modes.get(((i % modes.size()) + modes.size()) % modes.size());
                    // Inside a room the mic is closed and voice is re-evaluated at once, so the
                    // new mode takes effect right away.
                    if (z.roomState != null && z.roomState.playerListData != null) {
                        vc.micOpen = false;
                        vc.micPending = false;
                        updateVoice(z, 0.0d);
                    }
                    break;
                }
                case "voice_volume": {
                    // Volume moves in tenths and is clamped to 0..1.5. From 1.0, ADJUST_UP gives
                    // round(10)+1 = 11, which is 1.1. From 1.5 it stays at 1.5.
                    vc.volume = RangesKt.coerceIn(Math.round(vc.volume * 10) + delta, 0, 15) / 10.0d;
                    break;
                }
                case "voice_sensitivity": {
                    vc.sensitivity.level = RangesKt.coerceIn(vc.sensitivity.level + delta, 0, 2);
                    break;
                }
                default:
                    return;
            }
            SoundManager.playSound(z.hudState, "list_navigate", 6);
            z.showMessage(voiceItemText(z), true);
            return;
        }
    }

    /**
     * The mic state is heard in two ways: as a HUD sound and as a positional effect at the local
     * player's position.
     */
    public static final void announceMicState(GameWorld z, boolean open) {
        String sound = open ? "micro_on" : "micro_off";
        SoundManager.playSound(z.hudState, sound, 6);
        OnlineMenuKt.playSfxAt(z.currentPlayer.getX(), z.currentPlayer.getY(), z.currentPlayer.getZ(), z, sound);
    }

    /**
     * Calling it again with the same state does nothing. Disabling also closes and un-pends the
     * mic before the update, so sending stops at once. The server notice is shown only when notify
     * is set, a room exists, the mode is not "off" and sending is in progress.
     */
    public static final void setVoiceEnabled(GameWorld z, boolean enabled, boolean notify) {
        Intrinsics.checkNotNullParameter(z, "<this>");
        VoiceState vc = z.voiceChat;
        if (vc.enabled == enabled) {
            return;
        }
        vc.enabled = enabled;
        if (!enabled) {
            vc.micPending = false;
            vc.micOpen = false;
        }
        updateVoice(z, 0.0d);
        if (notify && z.roomState != null && !Intrinsics.areEqual(vc.mode, "off")) {
            RoomState roomState = z.roomState;
            if (roomState != null && roomState.sendingInProgress) {
                z.showLocalizedMessage(enabled ? "voice_on_by_server" : "voice_off_by_server", false);
            }
        }
    }

    /**
     * With announce set, the menu index is found for this state and a hint is shown with the title
     * and the current row. Without it, only the current row is spoken.
     */
    public static final void openVoiceSettings(GameWorld z, boolean announce) {
        Intrinsics.checkNotNullParameter(z, "<this>");
        z.setGameState(GameState.VOICE_SETTINGS);
        if (announce) {
            z.menuIndex = GameAssets.findMenuIndex(z, GameState.VOICE_SETTINGS);
            GameAssets.showHint(z, z.getLocalizedString("voice_settings"), voiceItemText(z), "hint_adjust", false, 8);
        } else {
            z.showMessage(voiceItemText(z), true);
        }
    }

    /**
     * Does nothing without a microphone session, outside a room with a player list, or while a
     * reconnect is pending. After that the checks run in order: in-game sending, mode not "off",
     * voice enabled, mic permission. Each failed check shows its own message and leaves the mic
     * unchanged.
     */
    public static final void toggleMicrophone(GameWorld z) {
        Intrinsics.checkNotNullParameter(z, "<this>");
        MicrophoneRecorder multiplayerSession = z.multiplayerSession;
        if (multiplayerSession != null) {
            RoomState roomState = z.roomState;
            if (roomState != null && roomState.playerListData != null && !roomState.reconnectPending) {
                if (!roomState.sendingInProgress) {
                    z.showLocalizedMessage("voice_in_game_only", true);
                    return;
                }
                VoiceState vc1 = z.voiceChat;
                if (Intrinsics.areEqual(vc1.mode, "off")) {
                    z.showLocalizedMessage("voice_is_off", true);
                    return;
                }
                if (!vc1.enabled) {
                    z.showLocalizedMessage("voice_off_by_server", true);
                    return;
                }
                if (!multiplayerSession.hasPermission()) {
                    z.showLocalizedMessage("mic_not_allowed", true);
                    return;
                }
                boolean newOpen = !vc1.micOpen;
                vc1.micOpen = newOpen;
                announceMicState(z, newOpen);
                z.showLocalizedMessage(vc1.micOpen ? "mic_open" : "mic_closed", true);
                updateVoice(z, 0.0d);
            }
        }
    }

    /**
     * Call once per frame with dt in seconds. Other actions also call it with 0.0 to apply a state
     * change right away.
     */
    public static final void updateVoice(GameWorld z, double dt) {
        Intrinsics.checkNotNullParameter(z, "<this>");
        MicrophoneRecorder multiplayerSession = z.multiplayerSession;
        if (multiplayerSession == null) {
            return;
        }
        VoiceState vc1 = z.voiceChat;
        RoomState rs = z.roomState;
        // From here on, a null rs means voice is inactive: no room, no player list, not sending,
        // mode "off", or disabled by the server.
        if (rs == null || rs.playerListData == null || !rs.sendingInProgress || Intrinsics.areEqual(vc1.mode, "off") || !vc1.enabled) {
            rs = null;
        }
        // "id" entry of the player list while voice is active, else null
        String name = null;
        if (rs != null) {
            JsonObject data = rs.playerListData;
            if (data != null) {
                JsonElement idElement = (JsonElement) data.get("id");
                JsonPrimitive idValue = idElement instanceof JsonPrimitive ? (JsonPrimitive) idElement : null;
                name = idValue != null ? idValue.getContent() : null;
            }
        }
        // Whenever the room's id entry changes, including to or from null, the mic is closed and
        // every remote voice handle is reset and forgotten. This keeps voices from one session out
        // of the next.
        if (!Intrinsics.areEqual(name, vc1.deviceKey)) {
            vc1.deviceKey = name;
            vc1.micOpen = false;
            vc1.micPending = false;
            Iterator it = vc1.handles.values().iterator();
            while (it.hasNext()) {
                int h = ((Number)it.next()).intValue();
                NativeAudio.INSTANCE.voiceReset(h);
            }
            vc1.handles.clear();
        }
        vc1.socket = rs != null ? rs.room : null;
        // The send state is 1 only while voice is active and the mic is open or pending; otherwise
        // it is 0.
        vc1.sendState = rs != null ? (vc1.micPending || vc1.micOpen) ? 1 : 0 : 0;
        ArrayList blocks = vc1.blocks;
        if (blocks != null) {
            // Leaving the settings screen cancels a test at any stage.
            if (z.gameState != GameState.VOICE_SETTINGS) {
                vc1.blocks = null;
            } else if (vc1.countdown > 0.0d) {
                vc1.countdown -= dt;
                // When the countdown runs out, recording is over. Handle 3 is reset and placed as
                // a non-positional voice at the chosen volume before the result is checked.
                if (vc1.countdown <= 0.0d) {
                    vc1.playClock = 0.0d;
                    NativeAudio.INSTANCE.voiceReset(3);
                    NativeAudio.INSTANCE.voicePlace(3, 0.0f, 0.0f, -0.0f, (float)vc1.volume, false);
                    // An empty recording reports a failure, and a peak under -55 dB reports
                    // silence. In both cases blocks is cleared, so no playback follows, although
                    // the log line below is still written.
                    if (blocks.isEmpty()) {
                        vc1.blocks = null;
                        z.showLocalizedMessage("mic_failed", true);
                    } else if (vc1.loudestDb < -55.0d) {
                        vc1.blocks = null;
                        z.showLocalizedMessage("mic_test_silent", true);
                    }
                    StringBuilder sb = new StringBuilder("mic test: ");
                    sb.append(blocks.size());
                    sb.append(" blocks recorded, loudest %.1f dB, playing back");
                    String str = String.format(sb.toString(), Arrays.copyOf(new Object[]{vc1.loudestDb}, 1));
                    Log.i("GrannyVoice", str);
                }
            } else {
                // Each block stands for 0.04 s of audio. Starting at clock 0 with dt 0.1, blocks
                // are played at clock 0.1, 0.06 and 0.02, leaving -0.02. That is three blocks this
                // frame, and the clock carries the remainder forward.
                vc1.playClock += dt;
                while (vc1.playClock >= 0.0d && vc1.playIndex < blocks.size()) {
                    byte[] block;
                    // The block is read while holding the VoiceState lock.
                    synchronized (vc1) {
                        block = (byte[]) blocks.get(vc1.playIndex);
                    }
                    Intrinsics.checkNotNullExpressionValue(block, "synchronized(...)");
                    // The last argument is true only for the final recorded block.
                    NativeAudio.INSTANCE.voicePlay(3, block, 0, block.length, vc1.playIndex, vc1.playIndex == blocks.size() - 1);
                    vc1.playIndex++;
                    vc1.playClock -= 0.04d;
                }
                if (vc1.playIndex >= blocks.size()) {
                    vc1.blocks = null;
                }
            }
        }
        // The mic is needed while sending, or while a test is still in its recording countdown.
        // Test playback does not need it.
        boolean needRecord = (vc1.sendState != 0 || (vc1.blocks != null && vc1.countdown > 0.0d));
        if (needRecord && !vc1.recording) {
            vc1.recording = true;
            // The new thread gets the previous mic thread, and running is set before the start, so
            // the task sees the flag already raised.
            ActionHandler handler = new ActionHandler(6, vc1, multiplayerSession);
            BooleanCallback callback = new BooleanCallback(z, 20);
            Thread previous = multiplayerSession.thread;
            multiplayerSession.running = true;
            Thread thread = new Thread(new BackgroundTask(previous, multiplayerSession, handler, callback, 0), "voice-mic");
            thread.start();
            multiplayerSession.thread = thread;
        } else if (!needRecord && vc1.recording) {
            // Stopping clears the running flag and the send state, then gives sendReset the chance
            // to send its one pending reset packet.
            vc1.recording = false;
            vc1.sendState = 0;
            multiplayerSession.running = false;
            vc1.sendReset();
        }
        // Remote voices are placed only while voice is active.
        if (rs == null) return;
        Iterator iterator = vc1.handles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            final int playerId = ((Number)entry.getKey()).intValue();
            int handle = ((Number)entry.getValue()).intValue();
            Seat loc = (Seat) rs.roomOptions.get(playerId);
            if (rs.sendingInProgress && loc != null) {
                // A position in pendingMessages takes the place of the seat's coordinates, and the
                // room name cached for that player then takes the place of the seat's text.
                double[] pos = (double[]) rs.pendingMessages.get(playerId);
                double rx = pos != null ? pos[0] : loc.x;
                double ry = pos != null ? pos[1] : loc.y;
                double rz = pos != null ? pos[2] : loc.width;
                String remoteName = pos != null ? (String) rs.friendStatusCache.get(playerId) : null;
                String displayName = remoteName == null ? loc.text : remoteName;
                double vol = vc1.volume;
                double dx = rx - z.currentPlayer.getX();
                double dy = ry - z.currentPlayer.getY();
                double dz = rz - z.currentPlayer.getZ();
                boolean sameRoom = displayName.equals(z.currentPlayer.roomId);
                double dist = Math.sqrt((dz * dz) + ((dy * dy) + (dx * dx)));
                double atten = 1.0d;
                // Gain is 1.0 within 8 units and 0.3 at 70 or more, and falls linearly in between.
                // At 39 units, 1 - (31 × 0.7 / 62) = 0.65. A different room and a vertical gap
                // over 10 each multiply it by 0.75, and the result is floored at 0.2. So 0.3 ×
                // 0.75 × 0.75 = 0.169 becomes 0.2.
                if (dist <= 8.0d) {
                    dist = 1.0d;
                } else if (dist >= 70.0d) {
                    dist = 0.3d;
                } else {
                    dist = 1.0d - ((dist - 8.0d) * 0.7d / 62.0d);
                }
                atten = dist;
                if (!sameRoom) {
                    atten *= 0.75d;
                }
                if (Math.abs(dz) > 10.0d) {
                    atten *= 0.75d;
                }
                float gain = (float)(vol * Math.max(atten, 0.2d));
                // The same axis order as other native positions: x, then the third coordinate,
                // then the negated second.
                NativeAudio.INSTANCE.voicePlace(handle, (float)rx, (float)rz, -((float)ry), gain, true);
            } else {
                // A player with no seat, or a room that is not sending, is heard non-positionally
                // at the plain voice volume.
                NativeAudio.INSTANCE.voicePlace(handle, 0.0f, 0.0f, -0.0f, (float)vc1.volume, false);
            }
        }
    }

    /**
     * Builds the spoken text for the selected row. Volume is shown as a whole percent, so 1.1
     * becomes 110. Rows without a case, such as the test row, fall back to their own localized
     * key.
     */
    public static final String voiceItemText(GameWorld z) {
        VoiceState vc = z.voiceChat;
        switch ((String)voiceMenuKeys.get(z.menuIndex)) {
            case "voice_mode":
                return z.getLocalizedString("value_text", z.getLocalizedString("voice_mode"), z.getLocalizedString("voice_mode_" + vc.mode));
            case "voice_volume":
                return z.getLocalizedString("value_percent", z.getLocalizedString("voice_volume"), (int)(vc.volume * 100));
            case "voice_sensitivity":
                return z.getLocalizedString("value_text", z.getLocalizedString("voice_sensitivity"), z.getLocalizedString(NullCheckKt.concatInt("sensitivity_", vc.sensitivity.level)));
        }
        return z.getLocalizedString((String)voiceMenuKeys.get(z.menuIndex));
    }
}
