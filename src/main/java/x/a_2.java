package x;

import java.nio.charset.Charset;

import kotlin.text.Charsets;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class a_2 {
    public static final Charset a = Charsets.UTF_8;

    private a_2() {
    }
}
