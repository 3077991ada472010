package app.core;

import app.model.SerialDescriptor;
import functions.BiFunction;
import runtime.FunctionReference;
import runtime.Intrinsics;

public final class ReadIfAbsentFunction extends FunctionReference implements BiFunction {
    public ReadIfAbsentFunction(int arity, Object receiver, Class owner, String name, String signature) {
        super(arity, receiver, owner, name, signature);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        SerialDescriptor serialDescriptor = (SerialDescriptor) obj;
        int intValue = ((Number) obj2).intValue();
        Intrinsics.checkNotNullParameter(serialDescriptor, "p0");
        ReadState readState = (ReadState) this.receiver;
        readState.getClass();
        // Required elements have their descriptor reset. Optional ones are left untouched.
        if (!serialDescriptor.isElementOptional(intValue)) {
            serialDescriptor.getElementDescriptor(intValue).reset();
        }
        // Always clears absentAllowed and answers false, whatever the element.
        readState.absentAllowed = false;
        return Boolean.FALSE;
    }
}
