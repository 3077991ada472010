/*
 * Static forwarders to Kotlin ranges, comparisons, collections and kotlinx.serialization JSON
 * builders, so Java callers can reach those helpers through short names; the class keeps no state
 * and each method hands back the library call's result unchanged.
 */
package P;

import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.comparisons.ComparisonsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;
import kotlinx.serialization.json.JsonElement;
import kotlinx.serialization.json.JsonElementBuildersKt;
import kotlinx.serialization.json.JsonObjectBuilder;

/** Renamed kotlin library members, as this decompiled code names them, forwarded to the real library. */
public final class m_2 {
    private m_2() {
    }

    /**
     * Half-open range: A(0, 3) covers 0, 1 and 2, and an until no greater than from gives an empty
     * range.
     */
    public static IntRange A(int from, int until) {
        return RangesKt.until(from, until);
    }

    /**
     * coerceIn throws IllegalArgumentException when min exceeds max; f(5.0, 0.0, 1.0) gives 1.0.
     */
    public static double f(double value, double min, double max) {
        return RangesKt.coerceIn(value, min, max);
    }

    public static int g(int value, int min, int max) {
        return RangesKt.coerceIn(value, min, max);
    }

    /**
     * compareValues orders null before any non-null value, and two nulls compare as 0.
     */
    public static int i(Comparable first, Comparable second) {
        return ComparisonsKt.compareValues(first, second);
    }

    /**
     * The result is a read-only list holding just this element.
     */
    public static List q(Object element) {
        return CollectionsKt.listOf(element);
    }

    /**
     * put stores the value under key in the builder and returns the element that key held before,
     * or null; a null Boolean is stored as JsonNull.
     */
    public static JsonElement s(JsonObjectBuilder builder, String key, Boolean value) {
        return JsonElementBuildersKt.put(builder, key, value);
    }

    public static JsonElement t(JsonObjectBuilder builder, String key, Number value) {
        return JsonElementBuildersKt.put(builder, key, value);
    }

    public static JsonElement u(JsonObjectBuilder builder, String key, String value) {
        return JsonElementBuildersKt.put(builder, key, value);
    }
}
