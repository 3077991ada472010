package app.account;

import android.widget.TextView;

/** Marks a label as a heading for accessibility services. */
public abstract class AccessibilityUtil {
    /**
     * setAccessibilityHeading exists from API 28; callers must check the version first.
     */
    public static void markAsHeading(TextView heading) {
        heading.setAccessibilityHeading(true);
    }
}
