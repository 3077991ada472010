package app.account;

import android.speech.tts.TextToSpeech;
import android.util.Log;

import app.core.StringEntry;
import app.internal.Intrinsics;

import java.util.Iterator;

/**
 * Finishes TextToSpeech startup for one engine instance identified by runId.
 */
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
            // Callbacks from an engine replaced since then are ignored.
            if (i2 != speechSynthesizer.currentRunId) {
                return;
            }
            // Any status other than 0 (TextToSpeech.SUCCESS) drops to the default engine.
            if (i != 0) {
                Log.w("Granny", "text-to-speech failed to start: " + i);
                speechSynthesizer.fallBackToDefaultEngine();
                return;
            }
            speechSynthesizer.ready = true;
            String str = speechSynthesizer.requestedEngine;
            if (str == null) {
                str = speechSynthesizer.tts.getDefaultEngine();
            }
            Log.i("Granny", "text-to-speech engine: " + str);
            // Rate and pitch are set before the voice, and queued speech is replayed in order only
            // after all three.
            speechSynthesizer.tts.setSpeechRate(speechSynthesizer.speechRate);
            speechSynthesizer.tts.setPitch(speechSynthesizer.pitch);
            speechSynthesizer.applyVoice();
            Iterator it = speechSynthesizer.pendingSpeech.iterator();
            Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
            while (it.hasNext()) {
                Object next = it.next();
                Intrinsics.checkNotNullExpressionValue(next, "next(...)");
                StringEntry stringEntry = (StringEntry) next;
                speechSynthesizer.speakNow((String) stringEntry.first, (Boolean) stringEntry.second);
            }
            // Cleared after the replay so every queued entry is spoken exactly once.
            speechSynthesizer.pendingSpeech.clear();
        }
    }
}
