package s;

import kotlin.random.Random;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public class d_2 extends Random {
    private final Random source;

    public d_2(Random source) {
        this.source = source;
    }

    @Override
    public int nextBits(int bitCount) {
        return source.nextBits(bitCount);
    }

    public double b() {
        return nextDouble();
    }

    public int e(int from, int until) {
        return nextInt(from, until);
    }
}
