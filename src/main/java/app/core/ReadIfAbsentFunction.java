/*
 * Function reference that answers, for one element of a descriptor, whether a missing value for
 * that element may be accepted. It records the answer in the ReadState that is its receiver.
 * ReadState hands it to ElementMarker as the callback for elements that were not read.
 */
package app.core;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.descriptors.SerialDescriptor;

public final class ReadIfAbsentFunction extends FunctionReferenceImpl implements Function2 {
    public ReadIfAbsentFunction(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature, 0);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SerialDescriptor serialDescriptor = (SerialDescriptor) obj;
        // The element index arrives boxed as a Number and is unboxed here.
        int intValue = ((Number) obj2).intValue();
        Intrinsics.checkNotNullParameter(serialDescriptor, "p0");
        ReadState readState = (ReadState) this.receiver;
        // The getClass call fails at once if the receiver is null.
        readState.getClass();
        // Required elements have their descriptor's nullability read. Optional ones are skipped.
        boolean z = false;
        if (!serialDescriptor.isElementOptional(intValue)) {
            z = serialDescriptor.getElementDescriptor(intValue).isNullable();
        }
        // Sets absentAllowed and answers true only for required nullable elements.
        readState.absentAllowed = z;
        return Boolean.valueOf(z);
    }
}
