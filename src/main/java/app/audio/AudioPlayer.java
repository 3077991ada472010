package app.audio;

import app.strings.GameWorld;
import com.melvato.granny.NativeAudio;

/**
 * The native audio engine as the sound classes hold it, and the listener's pose. Native axes are
 * (x, z, -y) of the game's, as for the voices in SoundSource.
 */
public final class AudioPlayer {
    public static final AudioPlayer INSTANCE = new AudioPlayer();

    private AudioPlayer() {
    }

    /** Puts the listener at (x, y, z) facing heading (0 north, 1 east, 2 south, 3 west). */
    public static void setListenerPosition(double x, double y, double z, int heading) {
        double[] forward = GameWorld.directionVectors[heading];
        NativeAudio.INSTANCE.setListener((float) x, (float) z, (float) (-y), (float) forward[0], 0.0f, (float) (-forward[1]));
    }
}
