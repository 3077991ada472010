/*
 * Holds the microphone state shared between the screen and the capture thread, and opens audio
 * sources. The capture loop reads running and source on every frame and updates voiceLevel and
 * noiseLevel as it goes, so these values carry over from one capture to the next. openMicrophone
 * returns a started AudioRecord with its optional effects, wrapped in a MultiValue, or null.
 */
package app.account;

import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.util.Log;

import app.core.MultiValue;

import com.melvato.granny.MainActivity;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import java.util.List;

/**
 * The microphone state shared with the capture thread: which source to use,
 * whether capture should go on, and the measured voice and noise levels.
 */
public final class MicrophoneRecorder {
    /**
     * Volatile so that a stop written on another thread is seen by the capture loop at its next
     * read or frame.
     */
    public volatile boolean running;

    /** Running average level of speech. */
    public double voiceLevel;

    public Thread thread;

    public final MainActivity activity;

    /** The audio source to open. */
    public volatile int source;

    /** Running average level of background noise. */
    public double noiseLevel;

    public MicrophoneRecorder(MainActivity activity) {
        this.activity = activity;
        source = MediaRecorder.AudioSource.MIC;
        // 16 is the lowest noise level the capture loop allows, which gives its smallest speech
        // threshold of 40.
        noiseLevel = 16.0;
    }

    /**
     * Opens a 16 kHz mono recording from the given source and starts it. The
     * voice communication source also gets noise suppression, echo cancelling
     * and gain control where available. Returns null if it cannot be started.
     */
    public static MultiValue openMicrophone(int source) {
        // getMinBufferSize can return a negative error code; taking the larger of it and 5120
        // bytes, which is 2560 samples or four 40 ms frames, still gives a valid size.
        int minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord record;
        try {
            record = new AudioRecord(source, 16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(minBufferSize, 5120));
        } catch (Throwable e) {
            record = null;
        }
        if (record != null && record.getState() == AudioRecord.STATE_INITIALIZED) {
            int audioSessionId = record.getAudioSessionId();
            List effects;
            // Only voice communication gets effects; each effect is created on its own, and one
            // that is missing or fails is left out instead of failing the whole open.
            if (source != MediaRecorder.AudioSource.VOICE_COMMUNICATION) {
                effects = EmptyList.INSTANCE;
            } else {
                NoiseSuppressor suppressor = null;
                if (NoiseSuppressor.isAvailable()) {
                    try {
                        suppressor = NoiseSuppressor.create(audioSessionId);
                        if (suppressor != null) {
                            suppressor.setEnabled(true);
                        }
                    } catch (Throwable e) {
                        suppressor = null;
                    }
                }
                AcousticEchoCanceler canceler = null;
                if (AcousticEchoCanceler.isAvailable()) {
                    try {
                        canceler = AcousticEchoCanceler.create(audioSessionId);
                        if (canceler != null) {
                            canceler.setEnabled(true);
                        }
                    } catch (Throwable e) {
                        canceler = null;
                    }
                }
                AutomaticGainControl control = null;
                if (AutomaticGainControl.isAvailable()) {
                    try {
                        control = AutomaticGainControl.create(audioSessionId);
                        if (control != null) {
                            control.setEnabled(true);
                        }
                    } catch (Throwable e) {
                        control = null;
                    }
                }
                effects = CollectionsKt.listOfNotNull(new AudioEffect[]{suppressor, canceler, control});
            }
            // Wrapped before starting so that a failed start can be cleaned up with one close
            // call.
            MultiValue mic = new MultiValue(record, effects, source);
            boolean started;
            try {
                record.startRecording();
                started = true;
            } catch (Throwable e) {
                started = false;
            }
            // startRecording can return without throwing yet not be recording, so the recording
            // state is checked as well.
            if (started && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                Log.i("GrannyVoice", "microphone open, source " + source);
                return mic;
            }
            mic.close();
            return null;
        }
        // A recorder that was built but never initialised is released here, since no MultiValue
        // owns it.
        if (record != null) {
            record.release();
        }
        return null;
    }

    /**
     * True only when RECORD_AUDIO is granted; DeferredAction's default kind is what asks for it.
     */
    public final boolean hasPermission() {
        return activity.checkSelfPermission("android.permission.RECORD_AUDIO") == PackageManager.PERMISSION_GRANTED;
    }
}
