/*
 * Static helpers: a random value scaled by a factor and shifted by an offset, string building with
 * an int, and throwing null-pointer errors when an int flag is 0. throwIfParamNull reports the
 * method that made the check by walking the current stack.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.Random;

public abstract class NullCheckKt {
    /**
     * nextDouble returns a value in [0, 1), so with d = 2 and d2 = 5 the result lies in [5, 7).
     */
    public static double applyLinear(Random sampler, double d, double d2) {
        return (sampler.nextDouble() * d) + d2;
    }

    /**
     * For example, ("/v1/messages/", 42) gives "/v1/messages/42".
     */
    public static String concatInt(String str, int i) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(i);
        return sb.toString();
    }

    public static String concatIntAndSuffix(String str, int i, String str2) {
        StringBuilder sb = new StringBuilder(str);
        sb.append(i);
        sb.append(str2);
        return sb.toString();
    }

    /**
     * The flag is an int, not a reference. A value of 0 throws an exception with no message, and
     * any other value returns normally.
     */
    public static void throwIfNull(int i) {
        if (i == 0) {
            NullPointerException nullPointerException = new NullPointerException();
            throw nullPointerException;
        }
    }

    public static void throwIfParamNull(String str, int i) {
        if (i == 0) {
            StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
            String name = Intrinsics.class.getName();
            int index = 0;
            // skip to the first frame outside the checking class
            while (!stackTrace[index].getClassName().equals(name)) {
                index++;
            }
            while (stackTrace[index].getClassName().equals(name)) {
                index++;
            }
            StackTraceElement stackTraceElement = stackTrace[index];
            NullPointerException nullPointerException = new NullPointerException("Parameter specified as non-null is null: method " + stackTraceElement.getClassName() + "." + stackTraceElement.getMethodName() + ", parameter " + str);
            throw nullPointerException;
        }
    }
}
