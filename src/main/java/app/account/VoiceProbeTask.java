/*
 * Background jobs chosen by kind. Kind 0 probes text-to-speech: it waits, optionally switches
 * engine, polls until ready, logs the engines and voices, then speaks a numbered test phrase with
 * each offered voice. Kind 1 loads the chat log and adds a player message when the log's filter
 * matches that player. Any other kind logs the token out. Any Throwable, including the checked
 * InterruptedException from sleep, leaves run unwrapped.
 */
package app.account;

import android.speech.tts.Voice;
import android.util.Log;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;
import app.strings.ChatLog;
import app.strings.PlayerInfo;
import app.strings.RemoteClient;

import com.melvato.granny.ChatActivity;

import kotlinx.serialization.json.JsonObject;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class VoiceProbeTask implements Runnable {

    public final int kind;

    public final Object argument;

    public final Object target;

    public VoiceProbeTask(int i, Object obj, Object obj2) {
        this.kind = i;
        this.argument = obj;
        this.target = obj2;
    }

    /**
     * This constructor gives kind 2, storing the client in target and the token in argument.
     */
    public VoiceProbeTask(RemoteClient remoteClient, String str) {
        this.kind = 2;
        this.target = remoteClient;
        this.argument = str;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0: {
                    boolean z;
                    String str = (String) this.argument;
                    SpeechSynthesizer speechSynthesizer = (SpeechSynthesizer) this.target;
                    // The fixed 4-second wait comes before any engine switch. A null engine name
                    // keeps the current engine.
                    Thread.sleep(4000L);
                    if (str != null) {
                        speechSynthesizer.switchEngine(str);
                    }
                    do {
                        // Only the ready flag is read under the lock; the 200 ms sleep happens
                        // outside it. The loop has no exit other than ready becoming true.
                        synchronized (speechSynthesizer.lock) {
                            z = speechSynthesizer.ready;
                        }
                        if (z) {
                            break;
                        } else {
                            Thread.sleep(200L);
                        }
                    } while (true);
                    Thread.sleep(1000L);
                    Log.i("GrannyTts", "installed engines: " + speechSynthesizer.listEngines());
                    synchronized (speechSynthesizer.lock) {
                        String str2 = speechSynthesizer.engineName;
                        if (str2 == null) {
                            str2 = speechSynthesizer.tts.getDefaultEngine();
                        }
                        Voice defaultVoice = speechSynthesizer.tts.getDefaultVoice();
                        String defaultVoiceName = defaultVoice != null ? defaultVoice.getName() : null;
                        Voice voice = speechSynthesizer.tts.getVoice();
                        Log.i("GrannyTts", "engine " + str2 + ", default voice " + defaultVoiceName + ", current " + (voice != null ? voice.getName() : null));
                        Set<Voice> voices = speechSynthesizer.tts.getVoices();
                        // A null voice set is treated as empty before sorting by name for the log.
                        Iterator it = ((List) CollectionsKt.sortedWith(voices == null ? EmptyList.INSTANCE : voices, new VoiceComparator(1))).iterator();
                        while (it.hasNext()) {
                            Voice voice2 = (Voice) it.next();
                            Log.i("GrannyTts", "voice " + voice2.getName() + " locale=" + voice2.getLocale() + " quality=" + voice2.getQuality() + " net=" + voice2.isNetworkConnectionRequired() + " features=" + voice2.getFeatures());
                        }
                    }
                    Iterable listVoices = speechSynthesizer.listVoices();
                    Log.i("GrannyTts", "voices offered for '" + speechSynthesizer.voiceName + "': " + listVoices);
                    Iterator iterator = listVoices.iterator();
                    int i = 0;
                    while (iterator.hasNext()) {
                        // i counts from 0 and i2 from 1, so the first voice says "Voice 1" with
                        // the utterance id "probe0".
                        int i2 = i + 1;
                        String str3 = (String) iterator.next();
                        synchronized (speechSynthesizer.lock) {
                            Set<Voice> voices2 = speechSynthesizer.tts.getVoices();
                            Voice voice3 = null;
                            if (voices2 != null) {
                                // Looks up the offered name among the engine's current voices,
                                // taking the first exact match.
                                for (Voice candidate : voices2) {
                                    if (Intrinsics.areEqual(candidate.getName(), str3)) {
                                        voice3 = candidate;
                                        break;
                                    }
                                }
                            }
                            // -99 marks a name that matched no installed voice, in which case
                            // setVoice is not called.
                            int iVoice = voice3 != null ? speechSynthesizer.tts.setVoice(voice3) : -99;
                            Voice voice4 = speechSynthesizer.tts.getVoice();
                            Log.i("GrannyTts", "try " + str3 + ": setVoice=" + iVoice + ", getVoice=" + (voice4 != null ? voice4.getName() : null));
                            // Queue mode 0 is TextToSpeech.QUEUE_FLUSH, so each phrase replaces
                            // any speech still playing.
                            speechSynthesizer.tts.speak("Voice " + i2, 0, null, "probe" + i);
                        }
                        // The 2.5-second pause is outside the lock, so other speech calls can take
                        // the lock between probes.
                        Thread.sleep(2500L);
                        i = i2;
                    }
                    Log.i("GrannyTts", "probe done");
                    return;
                }
                case 1: {
                    ChatActivity chatActivity = (ChatActivity) this.argument;
                    ChatLog chatLog = chatActivity.chatRoom;
                    String filter;
                    if (chatLog != null) {
                        // The log is loaded and its filter read under the chat log's own lock.
                        synchronized (chatLog) {
                            chatLog.load();
                            filter = chatLog.filter;
                        }
                    } else {
                        filter = null;
                    }
                    boolean showAll = Intrinsics.areEqual(filter, "all");
                    PlayerInfo playerInfo = (PlayerInfo) this.target;
                    // A filter of "all" shows every player. Otherwise the filter must equal this
                    // player's peer id; with no chat log the filter is null, which matches only a
                    // null peer id.
                    if (showAll || Intrinsics.areEqual(filter, playerInfo.peerId)) {
                        chatActivity.addMessage(playerInfo.displayName, true);
                    }
                    return;
                }
                default: {
                    RemoteClient remoteClient = (RemoteClient) this.target;
                    remoteClient.getClass();
                    String str5 = (String) this.argument;
                    Intrinsics.checkNotNullParameter(str5, "token");
                    // Logs out with an empty JSON object as the body. The result is not used.
                    remoteClient.requestWithRetry("POST", "/v1/auth/logout", new JsonObject(MapsKt.emptyMap()), str5);
                    return;
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this outer throw is never reached.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions such as InterruptedException unchanged
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
