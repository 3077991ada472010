package app.strings;

import kotlin.random.Random;
import kotlin.random.RandomKt;

public abstract class Randomness {
    // Set once a stored value failed its integrity check.
    public static volatile boolean seeded;
    /**
     * Seeded from nanoTime XOR the thread id; XorState draws its masks from here.
     */
    public static final Random random = RandomKt.Random(System.nanoTime() ^ Thread.currentThread().getId());
}
