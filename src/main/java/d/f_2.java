/*
 * Static forwarders from short names to Kotlin standard collection functions, so Java callers can
 * reach CollectionsKt extensions with plain arguments. No method holds state; each returns
 * whatever the library call gives.
 */
package d;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.random.Random;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class f_2 {
    private f_2() {
    }

    public static boolean L(Iterable items, Object element) {
        return CollectionsKt.contains(items, element);
    }

    public static List M(Iterable items) {
        return CollectionsKt.distinct(items);
    }

    public static Object O(Iterable items) {
        // first throws NoSuchElementException on an empty input, while P returns null for an empty
        // list and Q returns null for an index out of range.
        return CollectionsKt.first(items);
    }

    public static Object P(List items) {
        return CollectionsKt.firstOrNull(items);
    }

    public static Object Q(List items, int index) {
        return CollectionsKt.getOrNull(items, index);
    }

    public static String T(Iterable items, CharSequence separator, CharSequence prefix, CharSequence postfix, Function1 transform, int mask) {
        // A null prefix or postfix becomes an empty string. The limit of -1 means no truncation,
        // so the "..." marker never appears.
        return CollectionsKt.joinToString(items, separator, prefix == null ? "" : prefix, postfix == null ? "" : postfix, -1, "...", transform);
    }

    public static Object U(List items) {
        return CollectionsKt.last(items);
    }

    public static ArrayList W(Collection items, Iterable more) {
        // plus gives a new list holding items followed by more, which is copied again into an
        // ArrayList the caller can change.
        return new ArrayList(CollectionsKt.plus(items, more));
    }

    public static Object X(Collection items, Random random) {
        return CollectionsKt.random(items, random);
    }

    public static void Y(List items, Random random) {
        CollectionsKt.shuffle(items, random);
    }

    public static double[] d0(Collection items) {
        return CollectionsKt.toDoubleArray(items);
    }

    public static List e0(Iterable items) {
        return CollectionsKt.toList(items);
    }

    public static List f0(Iterable items) {
        return CollectionsKt.toMutableList(items);
    }

    public static List g0(Collection items) {
        return CollectionsKt.toMutableList(items);
    }
}
