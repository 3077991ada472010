/*
 * Wraps one native audio voice, addressed by an integer handle, and caches the last values sent to
 * it so repeated setters cost nothing. Volume and fade gain are multiplied together in applyGain.
 * play resets the fade state and fadeOut sets a negative rate, but neither advances fadeGain
 * itself. Positions are either the plain source position or a per-speaker offset array. Both are
 * sent in the native axis order (x, z, -y).
 */
package app.strings;

import app.audio.AudioPlayer;
import kotlin.ranges.RangesKt;
import com.melvato.granny.NativeAudio;
import kotlin.jvm.internal.Intrinsics;

public final class SoundSource {
    public double fadeRate;   // gain change per second
    public double fadeGain = 1.0;  // current fade multiplier (0..1)
    public int floors;   // last floors value pushed
    public boolean fading;    // true while a fade is in progress
    public double send = -1.0;  // last send level pushed (-1 = unset)
    public MenuItemInfo clip;
    public String name;
    public boolean looping;
    // volume, pitch and the other levels are only pushed when they actually change.
    public double volume = 1.0;
    public double pitch = 1.0;
    public double occlusion;
    public double posX;
    public double posY;
    public double posZ;
    public double[] offsets;
    public final int handle;
    public final AudioPlayer audio;

    public SoundSource(int handle, AudioPlayer audio) {
        this.handle = handle;
        this.audio = audio;
    }

    /** Play a clip from its start, optionally with a fade-in over fadeIn ms. loop defaults to false. */
    public static void playDefaults(SoundSource soundSource, MenuItemInfo clip, boolean loop, int fadeIn, int mask) {
        // Mask bit 2 turns looping off and bit 4 drops the fade-in.
        soundSource.play(clip, true, (mask & 4) != 0 ? 0 : fadeIn, (mask & 2) != 0 ? false : loop);
    }

    /**
     * The gain sent to native code is the product of the two multipliers. For example, volume 2.0
     * with fadeGain 0.5 gives 1.0.
     */
    public final void applyGain() {
        float effectiveGain = (float)(this.volume * this.fadeGain);
        // getClass() on the AudioPlayer throws NullPointerException if it is null, before any
        // native call is made.
        this.audio.getClass();
        NativeAudio.INSTANCE.setGain(this.handle, effectiveGain);
    }

    /**
     * Does nothing when the voice is idle. A positive duration starts a fade instead of stopping.
     * Zero or a negative duration stops the voice at once.
     */
    public final void fadeOut(int durationMs) {
        if (!isPlaying()) {
            return;
        }
        if (durationMs > 0) {
            // The rate is a gain change per second. For example, 500 ms gives -2.0, which takes
            // the gain from full to zero in half a second.
            this.fadeRate = -1000.0d / durationMs;
            this.fading = true;
            return;
        }
        stop();
    }

    public final boolean isPlaying() {
        this.audio.getClass();
        return NativeAudio.INSTANCE.isBusy(this.handle);
    }

    /**
     * Any running fade-out is cancelled. A positive fadeIn starts from silence and climbs at
     * 1000/fadeIn per second, so 250 ms gives 4.0 per second. The gain is pushed before the native
     * play call, so playback starts at the new level.
     */
    public final void play(MenuItemInfo s, boolean restart, int fadeIn, boolean loop) {
        Intrinsics.checkNotNullParameter(s, "s");
        this.clip = s;
        this.looping = loop;
        this.fading = false;
        if (fadeIn > 0) {
            this.fadeGain = 0.0d;
            this.fadeRate = 1000.0d / fadeIn;
        } else {
            this.fadeGain = 1.0d;
            this.fadeRate = 0.0d;
        }
        applyGain();
        this.audio.getClass();
        NativeAudio.INSTANCE.play(this.handle, s.slot, loop, restart);
    }

    /**
     * floors starts at 0, so a first call with 0 is treated as unchanged and never sent.
     */
    public final void setFloors(int f) {
        if (f == this.floors) {
            return;
        }
        this.floors = f;
        this.audio.getClass();
        NativeAudio.INSTANCE.setFloors(this.handle, f);
    }

    /**
     * Changes smaller than 0.02 are ignored, so tiny per-frame jitter does not reach native code.
     */
    public final void setOcclusion(double v) {
        if (Math.abs(v - this.occlusion) < 0.02d) {
            return;
        }
        this.occlusion = v;
        this.audio.getClass();
        NativeAudio.INSTANCE.setOcclusion(this.handle, (float)v);
    }

    /**
     * Pitch uses a finer 0.003 threshold. Since pitch starts at 1.0, a request of 1.002 is
     * dropped.
     */
    public final void setPitch(double p) {
        if (Math.abs(p - this.pitch) < 0.003d) {
            return;
        }
        this.pitch = p;
        NativeAudio.INSTANCE.setPitch(this.handle, (float)p);
    }

    public final void setPosition(double px, double py, double pz) {
        this.posX = px;
        this.posY = py;
        this.posZ = pz;
        updatePosition();
    }

    /** Per-speaker offsets for a multi-speaker group sound, or null to reset. Threshold keeps quantized animated offsets from re-pushing every frame. */
    public final void setOffsets(double[] speakers) {
        // Switching between null and an array always pushes a new position. With two arrays, only
        // a change of at least 0.05 in an element pushes one. The loop walks the length of the
        // stored array, so the new array must be at least that long.
        double[] existing = this.offsets;
        if (existing == null && speakers == null) {
            return;
        }
        if (existing == null || speakers == null) {
            this.offsets = speakers;
            updatePosition();
            return;
        }
        boolean same = true;
        int length = existing.length;
        for (int i = 0; i < length; i++) {
            if (!(Math.abs(existing[i] - speakers[i]) < 0.05d)) {
                same = false;
                break;
            }
        }
        if (!same) {
            this.offsets = speakers;
            updatePosition();
        }
    }

    /**
     * Exact comparison. send starts at -1.0, so the first real level always gets through.
     */
    public final void setSend(double d) {
        if (d == this.send) {
            return;
        }
        this.send = d;
        this.audio.getClass();
        NativeAudio.INSTANCE.setSend(this.handle, (float)d);
    }

    public final void setVolume(double v) {
        // Volume is clamped to 0..4 and the gain is pushed on every call, with no change
        // threshold.
        this.volume = RangesKt.coerceIn(v, 0.0d, 4.0d);
        applyGain();
    }

    /**
     * Stopping also clears the fade state, so the next play starts from full gain unless it asks
     * for a fade-in.
     */
    public final void stop() {
        this.audio.getClass();
        NativeAudio.INSTANCE.stop(this.handle);
        this.fadeRate = 0.0d;
        this.fadeGain = 1.0d;
        this.fading = false;
    }

    /**
     * When offsets are set, their first three entries replace the stored position completely.
     */
    public final void updatePosition() {
        double w = posX;
        double mx = posY;
        double my = posZ;
        if (this.offsets != null) {
            w = this.offsets[0];
            mx = this.offsets[1];
            my = this.offsets[2];
        }
        // Native code takes (x, z, -y), so a source at (1, 2, 3) is sent as (1, 3, -2).
        NativeAudio.INSTANCE.setPosition(this.handle, (float)w, (float)my, (float)(-mx));
    }
}
