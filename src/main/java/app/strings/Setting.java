package app.strings;

import java.util.List;
import kotlin.collections.CollectionsKt;

public final class Setting {

    public final boolean enabled;

    /**
     * Uses the default option list, which the other constructor then drops.
     */
    public Setting(boolean status) {
        this(status, d.n_2.a_3);
    }

    // The list is accepted but not kept.
    public Setting(boolean status, List options) {
        this.enabled = status;
    }
}
