package q;

import kotlin.jvm.internal.MutablePropertyReference1Impl;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public class i_2 extends MutablePropertyReference1Impl {
    public i_2(Class owner, String name, String signature) {
        super(owner, name, signature, 0);
    }
}
