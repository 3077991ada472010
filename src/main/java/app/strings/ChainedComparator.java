/*
 * Tie-breaking comparator: it asks the wrapped previous comparator first and, only when that
 * returns zero, compares a secondary key chosen by mode. Chained after KeyComparator, it orders by
 * first and then second components.
 */
package app.strings;

import java.util.Comparator;
import kotlin.Pair;
import kotlin.comparisons.ComparisonsKt;

public final class ChainedComparator implements Comparator {
    public final int mode;
    public final Comparator previous;

    public ChainedComparator(Comparator previous, int mode) {
        this.mode = mode;
        this.previous = previous;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        // Mode 0 expects kotlin Pairs and compares their second components with compareValues,
        // where null sorts first. Mode 1 passes index 1 of two int arrays to P.m_2.i, and any
        // other mode passes index 2.
        switch (this.mode) {
            case 0:
                int comparison = this.previous.compare(obj, obj2);
                return comparison != 0 ? comparison : ComparisonsKt.compareValues((Comparable) ((Pair) obj).getSecond(), (Comparable) ((Pair) obj2).getSecond());
            case 1:
                int comparison2 = this.previous.compare(obj, obj2);
                return comparison2 != 0 ? comparison2 : P.m_2.i(Integer.valueOf(((int[]) obj)[1]), Integer.valueOf(((int[]) obj2)[1]));
            default:
                int comparison3 = this.previous.compare(obj, obj2);
                return comparison3 != 0 ? comparison3 : P.m_2.i(Integer.valueOf(((int[]) obj)[2]), Integer.valueOf(((int[]) obj2)[2]));
        }
    }
}
