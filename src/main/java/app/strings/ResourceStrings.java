package app.strings;

import kotlin.collections.MapsKt;

/**
 * Placeholder for the Thai table that LocalizedStrings.getString reads for "thai". The table is
 * not in this source tree, so it is empty and every lookup gives null.
 */
public abstract class ResourceStrings {
    public static final Object table = MapsKt.emptyMap();
}
