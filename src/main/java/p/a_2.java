package p;

import kotlin.jvm.functions.Function0;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public interface a_2 extends Function0 {
    Object a();

    @Override
    default Object invoke() {
        return a();
    }
}
