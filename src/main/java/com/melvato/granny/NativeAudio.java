/*
 * Java binding for the native library granny_audio. Every method here is native, so what each does
 * and which argument values it accepts are defined in that library; the class keeps no state of
 * its own.
 */
package com.melvato.granny;

import android.content.Context;

public final class NativeAudio {
    static {
        // Loaded once when the class is initialized; if the library cannot be found, that first
        // use throws UnsatisfiedLinkError.
        System.loadLibrary("granny_audio");
    }

    /**
     * The methods are instance methods, so callers reach them through this shared instance.
     */
    public static final NativeAudio INSTANCE = new NativeAudio();

    /**
     * The three arrays go to native code along with the other arguments, and the int result comes
     * from the library.
     */
    public final native int init(int voices, long rate, long frame, long total, long[] cap0, int[] cap1, boolean[] cap2);

    public final native void suspend();

    public final native void wake();

    public final native void setGain(int voice, float gain);

    public final native void setOcclusion(int voice, float occlusion);

    public final native void setRoomReverb(int voice, float roomMix);

    public final native void setListener(float posX, float posY, float posZ, float forward, float up, float right);

    public final native void play(int voice, int track, boolean look, boolean loud);

    public final native void stop(int voice);

    public final native boolean r();

    public final native boolean isBusy(int voice);

    public final native void setWorldMuffle(float muffle);

    public final native void setPosition(int voice, float x, float y, float z);

    public final native void setFloors(int voice, int floors);

    public final native void setPitch(int voice, float pitch);

    public final native void setMasterGain(float gain);

    public final native void setReverbLevel(float level);

    public final native int t();

    public final native int selfTest();

    public final native void setSend(int voice, float send);

    public final native void setRearEffect(float rear);

    public final native void setWobble(float depth, float rate);

    public final native void voicePlay(int voice, byte[] clip, int rate, int channels, int frame, boolean del);

    public final native void voicePlace(int voice, float x, float y, float z, float range, boolean sticky);

    public final native void voiceReset(int voice);

    public final native byte[] voiceEncode(short[] frame);

    public final native void voiceEncoderReset();

    public final native byte[] k(Context context, int id);
}
