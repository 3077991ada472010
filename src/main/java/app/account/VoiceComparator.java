/*
 * Comparators chosen by kind. Kind 0 orders pairs by their second string without regard to case.
 * Any other kind orders speech voices by name. The probe task uses kind 1 to list voices in a
 * stable order.
 */
package app.account;

import android.speech.tts.Voice;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.comparisons.ComparisonsKt;

import java.util.Comparator;
import java.util.Locale;

public final class VoiceComparator implements Comparator {

    public final int kind;

    public VoiceComparator(int i) {
        this.kind = i;
    }

    @Override
    public final int compare(Object obj, Object obj2) {
        switch (this.kind) {
            case 0: {
                Object text = ((Pair) obj).getSecond();
                Intrinsics.checkNotNullExpressionValue(text, "<get-second>(...)");
                String str = (String) text;
                Locale locale = Locale.ROOT;
                // Lower-casing with Locale.ROOT keeps the order the same whatever the device
                // language is set to.
                String lowerCase = str.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase, "toLowerCase(...)");
                Object text2 = ((Pair) obj2).getSecond();
                Intrinsics.checkNotNullExpressionValue(text2, "<get-second>(...)");
                String lowerCase2 = ((String) text2).toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lowerCase2, "toLowerCase(...)");
                return ComparisonsKt.compareValues(lowerCase, lowerCase2);
            }
            default:
                // compareValues places a null name before any non-null name.
                return ComparisonsKt.compareValues(((Voice) obj).getName(), ((Voice) obj2).getName());
        }
    }
}
