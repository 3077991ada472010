/*
 * One-argument predicates that compare objects with a stored string, chosen by kind. Kind 0 tests
 * speech voices by language, kind 3 tests prices, and the remaining kinds test emitters by id.
 */
package app.account;

import android.speech.tts.Voice;

import kotlin.Result.Failure;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import app.strings.Emitter;
import app.strings.PriceInfo;

public final class VoiceFilter implements Function1 {

    public final int kind;

    public final String value;

    /**
     * The synthesizer argument is not stored. This constructor always gives kind 0.
     */
    public VoiceFilter(SpeechSynthesizer speechSynthesizer, String str) {
        this.kind = 0;
        this.value = str;
    }

    public VoiceFilter(String str, int i) {
        this.kind = i;
        this.value = str;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                Voice voice = (Voice) obj;
                Object iso3Language;
                try {
                    // getISO3Language can throw MissingResourceException. A failure is treated as
                    // a null language.
                    iso3Language = voice.getLocale().getISO3Language();
                } catch (Throwable th) {
                    iso3Language = new Failure(th);
                }
                // Returns true when the voice's three-letter language differs from value. A voice
                // whose language cannot be read counts as different unless value is null.
                return Boolean.valueOf(!Intrinsics.areEqual(iso3Language instanceof Failure ? null : iso3Language, this.value));
            }
            // Kinds 1, 2 and the default branch all return true when the emitter id equals value.
            case 1: {
                Emitter emitter = (Emitter) obj;
                Intrinsics.checkNotNullParameter(emitter, "it");
                return Boolean.valueOf(Intrinsics.areEqual(emitter.emitterId, this.value));
            }
            case 2: {
                Emitter emitter2 = (Emitter) obj;
                Intrinsics.checkNotNullParameter(emitter2, "it");
                return Boolean.valueOf(Intrinsics.areEqual(emitter2.emitterId, this.value));
            }
            case 3: {
                PriceInfo priceInfo = (PriceInfo) obj;
                Intrinsics.checkNotNullParameter(priceInfo, "it");
                // Matches only a trial price whose sku equals value. A non-trial price with the
                // same sku gives false.
                return Boolean.valueOf(priceInfo.trial && Intrinsics.areEqual(priceInfo.sku, this.value));
            }
            default: {
                Emitter emitter3 = (Emitter) obj;
                Intrinsics.checkNotNullParameter(emitter3, "it");
                return Boolean.valueOf(Intrinsics.areEqual(emitter3.emitterId, this.value));
            }
        }
    }
}
