/*
 * Keeps a double inside an XorState as its raw IEEE bit pattern, so every read goes through
 * XorState's consistency check. The property arguments are ignored.
 */
package app.strings;

import kotlin.reflect.KProperty;
import kotlin.jvm.internal.MutablePropertyReference1Impl;

public final class SecureDouble {
    public final XorState storage;

    public SecureDouble(double value) {
        this.storage = new XorState(Double.doubleToRawLongBits(value));
    }

    /**
     * Stores raw bits 1, which read back as Double.MIN_VALUE (about 4.9E-324), not 1.0.
     */
    public SecureDouble() {
        this.storage = new XorState(1);
    }

    public Double getValue(MutablePropertyReference1Impl property) {
        return Double.valueOf(Double.longBitsToDouble(this.storage.read()));
    }

    public void setValue(MutablePropertyReference1Impl property, double value) {
        this.storage.seed(Double.doubleToRawLongBits(value));
    }
}
