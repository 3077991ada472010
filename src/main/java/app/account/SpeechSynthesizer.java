/*
 * Wraps Android's TextToSpeech with a lock, a queue of waiting speech and numbered engine starts.
 * Calls to speak go straight to the engine or, while ready is false, wait in pendingSpeech.
 * Switching engines shuts down the old one, clears ready and starts a new one whose
 * TtsInitListener carries the new run number. Language and voice choices are stored here and
 * passed to the engine through applyVoice only while it is ready.
 */
package app.account;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Log;

import app.model.ConfigLambda;

import kotlin.Pair;

import com.melvato.granny.MainActivity;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;

import kotlin.comparisons.ComparisonsKt;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The phone's voice.
 *
 * Text that arrives before the engine is ready waits in pendingSpeech. If an
 * explicitly chosen engine fails to speak, this falls back to the phone's
 * preferred engine.
 */
public final class SpeechSynthesizer {

    /** The explicitly chosen engine, or null for the phone's preferred one. */
    public String engineName;

    /** Whether the engine has finished starting. */
    public boolean ready;

    /**
     * Name of an explicitly chosen voice, or null to let the language decide; changing the
     * language or the engine clears it.
     */
    public String voiceName;

    /**
     * Numbers each utterance sent to the engine; blank text does not use up a number.
     */
    public int utteranceCount;

    public final Context context;

    /** Guards the shared state of this class. */
    public final Object lock;

    /** Counts engine starts; each start passes its number to its listener. */
    public int runCounter;

    public TextToSpeech tts;

    /** Text and interrupt flag of speech waiting for the engine. */
    public final ArrayList pendingSpeech;

    /** The language this is speaking, even before the engine is ready. */
    public String language;

    /** The speaking rate. */
    public float speechRate;

    /** The voice pitch. */
    public float pitch;

    public SpeechSynthesizer(MainActivity activity) {
        context = activity.getApplicationContext();
        lock = new Object();
        int run = ++runCounter;
        // engineName is still null here, so the first engine is the phone's preferred one, started
        // as run 1.
        tts = new TextToSpeech(context, new TtsInitListener(this, run), engineName);
        pendingSpeech = new ArrayList<>();
        language = "en";
        speechRate = 1.0F;
        pitch = 1.0F;
    }

    /** Sets the language and, if one is chosen, the voice on the running engine. */
    public final void applyVoice() {
        try {
            Locale want = currentLocale();
            // setLanguage reports missing support through its return value rather than by
            // throwing.
            int result = tts.setLanguage(want);
            if (result == TextToSpeech.LANG_NOT_SUPPORTED || result == TextToSpeech.LANG_MISSING_DATA) {
                Log.w("Granny", "speech engine has no voice for " + want);
                // Tagalog, asked for as fil, falls back to the plain tl locale when the engine
                // lacks it.
                if (Intrinsics.areEqual(language, "tl")) {
                    tts.setLanguage(new Locale("tl"));
                }
            }
            String name = voiceName;
            if (name != null) {
                // The voice is matched by exact name among the engine's voices; a null set leaves
                // it not found.
                Set<Voice> voices = tts.getVoices();
                Voice voice = null;
                if (voices != null) {
                    for (Voice candidate : voices) {
                        if (Intrinsics.areEqual(candidate.getName(), name)) {
                            voice = candidate;
                            break;
                        }
                    }
                }
                // The voice's own locale is set before the voice itself; these results and the
                // voice the engine ends up using are only logged.
                Integer applied = voice != null ? Integer.valueOf(tts.setLanguage(voice.getLocale())) : null;
                Object set = voice != null ? Integer.valueOf(tts.setVoice(voice)) : null;
                Object shown = voice == null ? "not found" : set;
                Voice current = tts.getVoice();
                String now = current != null ? current.getName() : null;
                Log.i("Granny",
                        "setVoice(" + name + ") -> language " + applied + ", voice " + shown + ", engine now uses " + now);
            }
        } catch (Exception e) {
            // Any failure is logged and leaves the engine's earlier settings in place.
            Log.w("Granny", "could not set speech language", e);
        }
    }

    /** Engines installed on this phone as pairs of system name and shown name. */
    public final List listEngines() {
        List list;
        // Locked because switchEngine can replace tts at the same time.
        synchronized (lock) {
            try {
                List<TextToSpeech.EngineInfo> engines = tts.getEngines();
                ArrayList entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(engines, 10));
                for (TextToSpeech.EngineInfo info : engines) {
                    entries.add(new Pair(info.name, info.label));
                }
                // Sorted with VoiceComparator; an engine error gives an empty list instead.
                list = CollectionsKt.sortedWith(entries, new VoiceComparator(0));
            } catch (Exception e) {
                list = EmptyList.INSTANCE;
            }
        }
        return list;
    }

    public final void fallBackToDefaultEngine() {
        String failed = engineName;
        // Only an explicitly chosen engine can fall back; with the preferred engine nothing
        // happens.
        if (failed == null) {
            return;
        }
        Log.w("Granny", "speech engine " + failed + " is not working, going back to the phone's preferred engine");
        switchEngine(null);
    }

    /** Thai and Tagalog use the locale codes the speech engines expect. */
    public final Locale currentLocale() {
        String code = language;
        // "thai" maps to th and "tl" to fil; any other code is used as the locale language as it
        // is, e.g. "en".
        if (Intrinsics.areEqual(code, "thai")) {
            return new Locale("th");
        }
        if (Intrinsics.areEqual(code, "tl")) {
            return new Locale("fil");
        }
        return new Locale(language);
    }

    public final void switchEngine(String name) {
        synchronized (lock) {
            // Choosing the engine already in use does nothing, so the running engine is kept.
            if (!Intrinsics.areEqual(name, engineName)) {
                engineName = name;
                // A voice name belongs to one engine, so it is cleared; until the new engine
                // reports ready, speak queues its text.
                voiceName = null;
                ready = false;
                try {
                    tts.shutdown();
                } catch (Exception e) {
                    Log.w("Granny", "could not stop the old speech engine", e);
                }
                int run = ++runCounter;
                TtsInitListener listener = new TtsInitListener(this, run);
                tts = new TextToSpeech(context, listener, engineName);
            }
        }
    }

    public final void setLanguage(String code) {
        synchronized (lock) {
            // Calling again with the same language still clears an explicit voice; code must not
            // be null because equals is called on it.
            if (!code.equals(language) || voiceName != null) {
                language = code;
                voiceName = null;
                // Before the engine is ready the language is only stored; applyVoice is not called
                // here.
                if (ready) {
                    applyVoice();
                }
            }
        }
    }

    public final void setVoiceName(String name) {
        synchronized (lock) {
            // null clears the chosen voice; while ready, applyVoice then sets only the language.
            if (!Intrinsics.areEqual(name, voiceName)) {
                voiceName = name;
                if (ready) {
                    applyVoice();
                }
            }
        }
    }

    public final void speak(String text, boolean interrupt) {
        Log.d("GrannySpeech", (interrupt ? "! " : "+ ").concat(text));
        synchronized (lock) {
            if (ready) {
                // speakNow is called inside the lock it depends on.
                speakNow(text, interrupt);
            } else {
                // An interrupting line replaces everything still waiting.
                if (interrupt) {
                    pendingSpeech.clear();
                }
                // Text waits with its interrupt flag, in arrival order.
                pendingSpeech.add(new Pair(text, Boolean.valueOf(interrupt)));
            }
        }
    }

    public final void speakNow(String text, boolean interrupt) {
        // Blank text is skipped without touching the engine; interrupt flushes the engine's queue,
        // otherwise the text plays after what is already queued.
        if (!StringsKt.isBlank(text)
                && tts.speak(text, interrupt ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null,
                        NullCheckKt.concatInt("g", utteranceCount++)) == TextToSpeech.ERROR
                && engineName != null) {
            // On an error from a chosen engine this switches to the preferred one and requeues the
            // text; the switch cleared ready, so the text waits for the new engine. With the
            // preferred engine an error drops the text.
            fallBackToDefaultEngine();
            pendingSpeech.add(new Pair(text, Boolean.valueOf(interrupt)));
        }
    }

    /** Names of the voices that need no network, matching voices first. Empty until the engine is ready. */
    public final List listVoices() {
        // When not ready, the lock is left and an empty list is returned.
        synchronized (lock) {
            if (ready) {
                List list;
                try {
                    // Three-letter code of the current locale, e.g. eng for en, handed to
                    // VoiceFilter.
                    String iso3Language = currentLocale().getISO3Language();
                    Set<Voice> voices = tts.getVoices();
                    Iterable available = voices == null ? EmptyList.INSTANCE : voices;
                    ArrayList offline = new ArrayList<>();
                    for (Object voice : available) {
                        // Voices that need the network are dropped, and a null voice set gives no
                        // voices at all.
                        if (!((Voice) voice).isNetworkConnectionRequired()) {
                            offline.add(voice);
                        }
                    }
                    Function1[] selectors = {new VoiceFilter(this, iso3Language), new ConfigLambda(4)};
                    // compareBy applies VoiceFilter first and uses ConfigLambda(4) only to break
                    // ties.
                    Iterable sorted = CollectionsKt.sortedWith(offline, ComparisonsKt.compareBy(selectors));
                    ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(sorted, 10));
                    list = names;
                    for (Voice voice : (Iterable<Voice>) sorted) {
                        names.add(voice.getName());
                    }
                } catch (Exception e) {
                    // Any engine error gives an empty list.
                    list = EmptyList.INSTANCE;
                }
                return list;
            }
        }
        return EmptyList.INSTANCE;
    }
}
