/*
 * Runs one of four jobs, picked by kind, with its inputs passed as four untyped objects. Kind 0 is
 * the capture loop: it opens a microphone and reads 40 ms frames. It tracks speech and noise
 * levels in the shared MicrophoneRecorder, boosts quiet speech, and hands each frame to an
 * ActionHandler until the recorder's running flag goes false. Kinds 1 and 2 start screens for a
 * result from a MainActivity. Any other kind runs a ConfigLambda against a RemoteClient and queues
 * the result on a GameWorld, and every failure is rethrown unchanged.
 */
package app.account;

import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import app.core.MultiValue;
import app.core.TaskRunnable;
import app.model.ConfigLambda;
import app.strings.ApiResult;
import app.strings.BooleanCallback;
import app.strings.RemoteClient;
import app.strings.GameWorld;

import com.melvato.granny.AccountActivity;
import com.melvato.granny.MainActivity;
import com.melvato.granny.TextActivity;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One of several jobs, chosen by kind: 0 captures microphone audio and hands
 * it on, 1 opens the text screen, 2 opens the account screen, anything else
 * queues a request.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the job in run; the four object fields are cast to different types for each kind, so
     * they must match it or run throws ClassCastException.
     */
    public final int kind;
    /**
     * Kind 0: previous capture thread (may be null), recorder, frame handler, result callback;
     * kind 1: activity, purpose, text map, language; kind 2: activity, mode, LinkedHashMap of
     * texts, language; otherwise: request lambda, client, world, callback.
     */
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    public BackgroundTask(Object first, Object second, Object third, Object fourth, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    @Override
    public final void run() {
        try {
            switch (kind) {
                case 0:
                    {
                        Thread previous = (Thread) first;
                        MicrophoneRecorder recorder = (MicrophoneRecorder) second;
                        ActionHandler handler = (ActionHandler) third;
                        BooleanCallback callback = (BooleanCallback) fourth;
                        // Give the previous capture thread time to let go of the microphone.
                        if (previous != null) {
                            // Waits at most 500 ms and then carries on even if that thread is
                            // still alive; an interrupt here ends the task through the outer
                            // catch.
                            previous.join(500L);
                        }
                        MultiValue mic = MicrophoneRecorder.openMicrophone(recorder.source);
                        if (mic == null) {
                            // If the chosen source cannot be opened, voice communication is tried
                            // before giving up.
                            mic = MicrophoneRecorder.openMicrophone(MediaRecorder.AudioSource.VOICE_COMMUNICATION);
                        }
                        if (mic != null && recorder.running) {
                            // The callback hears true once a microphone is open and capture is
                            // wanted, before any frame is read.
                            callback.invoke(Boolean.TRUE);
                            // 640 samples at 16 kHz make one 40 ms frame; the buffer is reused for
                            // every frame.
                            short[] buffer = new short[640];
                            // The first 25 frames measure the source; a fallback source skips this.
                            int measured;
                            if (mic.number != recorder.source) {
                                measured = 25;
                            } else {
                                measured = 0;
                            }
                            double startLevel = 0.0;
                            double loudest = 0.0;
                            try {
                                while (recorder.running) {
                                    int filled = 0;
                                    // Reads until the frame is full; a read of zero or an error
                                    // code stops early, and so does a stop request.
                                    while (filled < 640 && recorder.running) {
                                        int read = ((AudioRecord) mic.source).read(buffer, filled, 640 - filled);
                                        if (read <= 0) {
                                            break;
                                        }
                                        filled += read;
                                    }
                                    // A short frame means a failed read or a stop; either ends
                                    // capture, and only a failure while still running is logged.
                                    if (filled < 640) {
                                        if (recorder.running) {
                                            Log.w("GrannyVoice", "microphone read failed");
                                        }
                                        break;
                                    }
                                    double sum = 0.0;
                                    for (int i = 0; i < 640; i++) {
                                        double sample = buffer[i];
                                        sum = sample * sample + sum;
                                    }
                                    // Root mean square of the frame; for example, every sample at
                                    // plus or minus 100 gives 100.
                                    double rms = Math.sqrt(sum / 640);
                                    // The first 25 frames, one second of audio, also raise
                                    // startLevel; they still go through level tracking and are
                                    // sent on.
                                    if (measured < 25) {
                                        startLevel = Math.max(startLevel, rms);
                                        if (++measured == 25) {
                                            Log.i("GrannyVoice",
                                                    String.format("source " + mic.number + ": loudest level %.1f",
                                                            startLevel));
                                            // The plain microphone heard next to nothing: switch to the voice communication source.
                                            if (startLevel < 4.0 && mic.number == MediaRecorder.AudioSource.MIC) {
                                                mic.close();
                                                // The new source stays in the recorder, so later
                                                // captures start with voice communication as well.
                                                recorder.source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                                                MultiValue next = MicrophoneRecorder.openMicrophone(recorder.source);
                                                if (next == null) {
                                                    // If that source fails too, capture ends with no
                                                    // microphone.
                                                    break;
                                                }
                                                mic = next;
                                                // Restarts the frame loop on the new source without
                                                // sending the quiet frame; measured is already 25,
                                                // so no second measurement happens.
                                                continue;
                                            }
                                        }
                                    }
                                    double max;
                                    // A frame counts as speech when it is louder than 2.5 times
                                    // the noise level, held between 40 and 1500; the starting
                                    // noise of 16 gives a threshold of 40, a noise of 200 gives
                                    // 500.
                                    if (rms > RangesKt.coerceIn(recorder.noiseLevel * 2.5, 40.0, 1500.0)) {
                                        double voice = recorder.voiceLevel;
                                        // The first speech frame sets the voice level outright;
                                        // later ones move it 5% toward the frame, e.g. a level of
                                        // 1000 and a frame of 2000 give 1050.
                                        recorder.voiceLevel = voice == 0.0 ? rms : 0.05 * rms + voice * 0.95;
                                        max = Math.max(loudest, rms);
                                    } else {
                                        max = loudest;
                                        // Only non-speech frames feed the noise average, with the
                                        // same 5% step, kept between 16 and 600 so the threshold
                                        // can neither collapse nor run away.
                                        recorder.noiseLevel = RangesKt.coerceIn(rms * 0.05 + recorder.noiseLevel * 0.95,
                                                16.0, 600.0);
                                    }
                                    double voice = recorder.voiceLevel;
                                    double gain;
                                    if (voice > 0.0) {
                                        // Gain aims speech at a level of 2500: a voice level of
                                        // 500 gives 5, 100 would give 25 and is capped at 10, and
                                        // 3000 gives under 1 and is raised to 1.
                                        gain = RangesKt.coerceIn(2500.0 / voice, 1.0, 10.0);
                                    } else {
                                        gain = 1.0;
                                    }
                                    // The handler gets its own copy because buffer is overwritten
                                    // by the next frame.
                                    short[] chunk = Arrays.copyOf(buffer, 640);
                                    if (gain > 1.01) {
                                        for (int i = 0; i < chunk.length; i++) {
                                            // Clamping to the 16-bit range stops loud samples from
                                            // wrapping round to the opposite sign.
                                            chunk[i] = (short) RangesKt.coerceIn((int) (chunk[i] * gain), -32768,
                                                    32767);
                                        }
                                    }
                                    // loudest only grows on speech frames and is reported when the
                                    // microphone closes.
                                    loudest = max;
                                    handler.invoke(chunk);
                                }
                            } catch (Exception e) {
                                Log.w("GrannyVoice", "microphone failed", e);
                            } finally {
                                mic.close();
                                Log.i("GrannyVoice",
                                        String.format(NullCheckKt.concatIntAndSuffix("microphone closed: source ", mic.number,
                                                ", loudest speech %.0f, voice level %.0f, noise %.0f"),
                                                loudest, recorder.voiceLevel, recorder.noiseLevel));
                            }
                        } else {
                            if (mic != null) {
                                mic.close();
                            }
                            // True here means a microphone opened but capture was already stopped;
                            // false means no source could be opened.
                            callback.invoke(Boolean.valueOf(mic != null));
                        }
                        return;
                    }
                case 1:
                    {
                        MainActivity activity = (MainActivity) first;
                        String purpose = (String) second;
                        Map texts = (Map) third;
                        String language = (String) fourth;
                        // The result of request code 42 is told apart by the stored
                        // purpose.
                        activity.purpose = purpose;
                        // Request code 42; the map is copied into a HashMap so it can travel as a
                        // serializable extra, and rtl is true only for Arabic, with a null
                        // language giving false.
                        activity.startActivityForResult(new Intent(activity, TextActivity.class)
                                .putExtra("purpose", purpose)
                                .putExtra("texts", new HashMap(texts))
                                .putExtra("rtl", Intrinsics.areEqual(language, "ar")), 42);
                        return;
                    }
                case 2:
                    {
                        MainActivity activity = (MainActivity) first;
                        // The texts must be a LinkedHashMap and, unlike kind 1, the language must
                        // not be null because equals is called on it.
                        Intent intent = new Intent(activity, AccountActivity.class)
                                .putExtra("mode", (String) second)
                                .putExtra("texts", new HashMap((LinkedHashMap) third))
                                .putExtra("device", new HashMap(activity.collectDeviceInfo()));
                        String language = (String) fourth;
                        activity.startActivityForResult(
                                intent.putExtra("language", language).putExtra("rtl", language.equals("ar")), 41);
                        return;
                    }
                default:
                    {
                        // The request runs right here on this thread; only its result is queued.
                        ApiResult result = (ApiResult) ((ConfigLambda) first).invoke((RemoteClient) second);
                        // Wraps the result with the callback as a kind-1 task that is added to the
                        // world's pendingAudio list.
                        TaskRunnable task = new TaskRunnable(1, (BooleanCallback) fourth, result);
                        ((GameWorld) third).pendingAudio.add(task);
                        return;
                    }
            }
        } catch (Throwable thrown) {
            // Throws the original throwable, checked or not, without wrapping, even though run
            // declares no exceptions.
            throw rethrow(thrown);
        }
    }

    /** Throws any throwable unchecked. */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, so any throwable passes through; the
        // return type only lets callers write throw.
        throw (T) thrown;
    }
}
