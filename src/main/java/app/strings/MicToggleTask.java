/*
 * Applies a microphone result to a GameWorld's voiceChat state when run as a Function0. kind
 * chooses which result is handled. Kind 0 handles a permission answer: it shows a message, resets
 * the mic flags when allowed inside a room, and fires the stored one-shot callback. Any other kind
 * handles a start attempt: it announces or plays a cue on success, and clears every voice field on
 * failure.
 */
package app.strings;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import java.util.List;

public final class MicToggleTask implements Function0 {
    public final int kind;
    public final GameWorld host;
    public final boolean allowed;

    public MicToggleTask(GameWorld host, boolean allowed, int kind) {
        this.kind = kind;
        this.host = host;
        this.allowed = allowed;
    }

    @Override
    public final Object invoke() {
        GameWorld host2 = this.host;
        boolean allowed = this.allowed;
        switch (kind) {
            // microphone permission result
            case 0: {
                List items = VoiceControl.voiceMenuKeys;
                // Throws if host is null, before any message or state change.
                Intrinsics.checkNotNullParameter(host2, "<this>");
                host2.showLocalizedMessage(allowed ? "mic_allowed" : "mic_denied", true);
                VoiceState voiceState = host2.voiceChat;
                if (allowed) {
                    RoomState roomState = host2.roomState;
                    if ((roomState != null ? roomState.playerListData : null) != null) {
                        voiceState.micOpen = false;
                        voiceState.micPending = false;
                        VoiceControl.updateVoice(host2, 0.0);
                    }
                }
                // The callback is read and cleared before it runs, so it fires once whether the
                // answer was allowed or not. A callback that stores a new one does not get wiped
                // afterwards.
                Function0 onDenied = voiceState.onDenied;
                voiceState.onDenied = null;
                if (onDenied != null) {
                    onDenied.invoke();
                }
                return Unit.INSTANCE;
            }
            // microphone start result
            default: {
                VoiceState voiceState2 = host2.voiceChat;
                if (allowed) {
                    if (voiceState2.micPending) {
                        VoiceControl.announceMicState(host2, true);
                    } else if (voiceState2.blocks != null) {
                        // Flags 6 has bit 4 set, so SoundManager.playSound routes micro_on to a
                        // regular voice with send 0.7.
                        SoundManager.playSound(host2.hudState, "micro_on", 6);
                    }
                } else {
                    // On failure all four fields are reset together, so no pending, open or
                    // recording flag outlives the failed start.
                    voiceState2.micPending = false;
                    voiceState2.micOpen = false;
                    voiceState2.blocks = null;
                    voiceState2.recording = false;
                    host2.showLocalizedMessage("mic_failed", true);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
