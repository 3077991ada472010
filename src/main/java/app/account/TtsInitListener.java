/*
 * Handles the init callback of a text-to-speech engine. The runId tag lets a callback from an
 * engine that has since been replaced be ignored. Everything runs under the synthesizer's lock. On
 * success the listener applies the rate, pitch and voice, then speaks each queued request in order
 * and clears the queue. On failure it falls back to the default engine.
 */
package app.account;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public final class TtsInitListener implements TextToSpeech.OnInitListener {

    public final SpeechSynthesizer synthesizer;

    public final int runId;

    public TtsInitListener(SpeechSynthesizer speechSynthesizer, int i) {
        this.synthesizer = speechSynthesizer;
        this.runId = i;
    }

    @Override
    public final void onInit(int i) {
        SpeechSynthesizer speechSynthesizer = this.synthesizer;
        int i2 = this.runId;
        synchronized (speechSynthesizer.lock) {
            // If runCounter has moved past this listener's run id, a newer engine was started, and
            // this stale callback changes nothing.
            if (i2 != speechSynthesizer.runCounter) {
                return;
            }
            // A status of 0 is TextToSpeech.SUCCESS. Any other value switches to the default
            // engine instead of marking the synthesizer ready.
            if (i != 0) {
                Log.w("Granny", "text-to-speech failed to start: " + i);
                speechSynthesizer.fallBackToDefaultEngine();
                return;
            }
            speechSynthesizer.ready = true;
            String str = speechSynthesizer.engineName;
            // A null engine name means the default engine is in use, so its package name is read
            // for the log.
            if (str == null) {
                str = speechSynthesizer.tts.getDefaultEngine();
            }
            Log.i("Granny", "text-to-speech engine: " + str);
            speechSynthesizer.tts.setSpeechRate(speechSynthesizer.speechRate);
            speechSynthesizer.tts.setPitch(speechSynthesizer.pitch);
            speechSynthesizer.applyVoice();
            // Queued pairs hold the text and its Boolean flag. They are spoken in the order they
            // were queued.
            Iterator it = speechSynthesizer.pendingSpeech.iterator();
            Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
            while (it.hasNext()) {
                Object next = it.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                Pair stringEntry = (Pair) next;
                speechSynthesizer.speakNow((String) stringEntry.getFirst(), (Boolean) stringEntry.getSecond());
            }
            // The queue is cleared after the loop while the lock is still held, so a request
            // queued under the same lock cannot be lost between speaking and clearing.
            speechSynthesizer.pendingSpeech.clear();
        }
    }
}
