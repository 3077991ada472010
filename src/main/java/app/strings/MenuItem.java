/*
 * One menu line: its display text, hint, action string and enabled flag. checked starts false.
 */
package app.strings;

/**
 * Menu entry. Only checked can change after construction.
 */
public final class MenuItem {
   public final String action;
   public final boolean enabled;
   public final String hint;
   public boolean checked;
   public final String text;

   public MenuItem(String text, String hint, String action, boolean enabled) {
      this.text = text;
      this.hint = hint;
      this.action = action;
      this.enabled = enabled;
   }
}
