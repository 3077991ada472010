/*
 * Tracks which elements of a descriptor were read, through ElementMarker, and whether the element
 * checked most recently may be absent. The marker reports unread elements through
 * ReadIfAbsentFunction, which writes absentAllowed.
 */
package app.core;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.ElementMarker;

public final class ReadState {
    public final ElementMarker reader;
    public boolean absentAllowed;

    public ReadState(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        this.reader = new ElementMarker(serialDescriptor, new ReadIfAbsentFunction(2, this, ReadState.class, "readIfAbsent", "readIfAbsent(Lkotlinx/serialization/descriptors/SerialDescriptor;I)Z"));
    }
}
