/*
 * Callback that reopens the voice settings menu without the spoken hint. It is used for both
 * outcomes of the mic permission prompt, and classId 0 and every other value behave the same.
 */
package app.strings;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class VoiceMenuAction implements Function0 {
    public final int classId;
    public final GameWorld z;

    public VoiceMenuAction(GameWorld gameWorld, int value) {
        this.classId = value;
        this.z = gameWorld;
    }

    @Override
    public final Object invoke() {
        int value = this.classId;
        GameWorld gameWorld = this.z;
        switch (value) {
            case 0:
                VoiceControl.openVoiceSettings(gameWorld, false);
                return Unit.INSTANCE;
            default:
                VoiceControl.openVoiceSettings(gameWorld, false);
                return Unit.INSTANCE;
        }
    }
}
