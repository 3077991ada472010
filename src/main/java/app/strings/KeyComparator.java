package app.strings;

import java.util.Comparator;

public final class KeyComparator implements Comparator {
    public final int mode;

    public KeyComparator(int mode) {
        this.mode = mode;
    }

    @Override // java.util.Comparator
    public final int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                return P.m_2.i((Comparable) ((c.e_2) obj).a, (Comparable) ((c.e_2) obj2).a);
            default:
                return P.m_2.i(Integer.valueOf(((int[]) obj)[0]), Integer.valueOf(((int[]) obj2)[0]));
        }
    }
}
