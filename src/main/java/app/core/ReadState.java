package app.core;

import app.model.SerialDescriptor;
import internal.ValueReader;
import runtime.Intrinsics;

public final class ReadState {
    public final ValueReader reader;
    public boolean absentAllowed;

    public ReadState(SerialDescriptor serialDescriptor) {
        Intrinsics.checkNotNullParameter(serialDescriptor, "descriptor");
        // The reader gets a callback bound to this state. When invoked, it clears absentAllowed.
        this.reader = new ValueReader(serialDescriptor, new ReadIfAbsentFunction(2, this, ReadState.class, "readIfAbsent", "readIfAbsent(Lkotlinx/serialization/descriptors/SerialDescriptor;I)Z"));
    }
}
