package P;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.random.Random;
import kotlin.random.RandomKt;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class d_2 {
    private d_2() {
    }

    public static EnumEntries P(Enum[] values) {
        return EnumEntriesKt.enumEntries(values);
    }

    public static Random z(long seed) {
        return RandomKt.Random(seed);
    }
}
