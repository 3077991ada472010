/*
 * Holds a fixed one-element set of chair identifiers, built once when the class initialises and
 * exposed through a static field and getter.
 */
package app.strings;

import java.util.Collections;
import java.util.Set;
import kotlin.jvm.internal.Intrinsics;

public abstract class OverturnedChairs {
    public static final Set overturnedChairs;

    static {
        // Collections.singleton returns an immutable set, so callers cannot add to it.
        Set<String> singleton = Collections.<String>singleton("overturned_chair_living");
        Intrinsics.checkNotNullExpressionValue(singleton, "singleton(...)");
        overturnedChairs = singleton;
    }

    public static final Set getOverturnedChairs() {
        return overturnedChairs;
    }

}
