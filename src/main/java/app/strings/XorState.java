package app.strings;

// Keeps a value as two masked copies so that changes made behind its back can be noticed.
public final class XorState {
    public long stateA;
    public long stateB;
    public long stateC;
    public long stateD;

    public XorState(long value) {
        seed(value);
    }

    /**
     * The two copies must agree; on a mismatch the second copy wins, the flag is raised and the
     * masks are redrawn.
     */
    public final synchronized long read() {
        long tmpA;
        long tmpB;
        tmpA = this.stateB ^ this.stateA;
        tmpB = Long.rotateRight(this.stateD, 23) ^ this.stateC;
        if (tmpA != tmpB) {
            Randomness.seeded = true;
            seed(tmpB);
        } else {
            tmpB = tmpA;
        }
        return tmpB;
    }

    /**
     * Every write draws new masks, so the stored words change even when the value does not.
     */
    public final synchronized void seed(long seed) {
        this.stateA = Randomness.random.nextLong();
        this.stateC = Randomness.random.nextLong();
        this.stateB = this.stateA ^ seed;
        // The 23-bit left rotation is undone by the right rotation in read.
        this.stateD = Long.rotateLeft(seed ^ this.stateC, 23);
    }
}
