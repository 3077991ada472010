/*
 * Holds a constant list of Android package names that callers can test installed apps against, a
 * match meaning one of these root or hooking tools is present.
 */
package app.account;

import java.util.Arrays;
import java.util.List;

/** Package names of well-known root managers and hooking frameworks (ValueTask case 1). */
public final class SuspiciousPackages {
    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<String> names = Arrays.asList(
            "com.topjohnwu.magisk",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "com.noshufou.android.su",
            "me.weishu.kernelsu",
            "de.robv.android.xposed.installer",
            "org.lsposed.manager",
            "com.saurik.substrate");

    private SuspiciousPackages() {
    }
}
