/*
 * Sound names that playSound and stopInactive treat specially.
 */
package app.strings;

import d.u_2;
import kotlin.collections.SetsKt;
import java.util.Set;

public abstract class NavigationSounds {
    public static final Set navigationKeys = u_2.B(new String[]{"back", "select2", "menu_navigate", "closed_list"});
}
