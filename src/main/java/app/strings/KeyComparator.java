/*
 * Primary-key comparator that ChainedComparator can extend with tie-breakers. Mode 0 compares the
 * first components of kotlin Pairs with compareValues, and any other mode passes index 0 of two
 * int arrays to P.m_2.i.
 */
package app.strings;

import java.util.Comparator;
import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class KeyComparator implements Comparator {
    public final int mode;

    public KeyComparator(int mode) {
        this.mode = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Elements must have the shape the mode expects, or the casts throw ClassCastException.
        switch (this.mode) {
            case 0:
                return ComparisonsKt.compareValues((Comparable) ((Pair) obj).getFirst(), (Comparable) ((Pair) obj2).getFirst());
            default:
                return P.m_2.i(Integer.valueOf(((int[]) obj)[0]), Integer.valueOf(((int[]) obj2)[0]));
        }
    }
}
