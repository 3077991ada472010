/*
 * Describes a JSON object to the serialization framework as a map from string keys to JSON values,
 * under a fixed serial name. Most answers are constants: two elements, names equal to their index,
 * no optional elements, no annotations, map kind, and not nullable. Element descriptors and name
 * lookups go to an ObjectDelegate built from the key and value serializers. INSTANCE is the shared
 * copy that JsonObjectSerializer reports as its descriptor.
 */
package json;

import app.model.ContainerKind;
import app.model.SerialDescriptor;
import collections.EmptyCollections;
import internal.ObjectDelegate;
import internal.StringSerializer;
import runtime.Intrinsics;
import util.MathUtils;

import java.util.List;

public final class JsonObjectDescriptor implements SerialDescriptor {
    public final ObjectDelegate delegate;
    public static final String SERIAL_NAME = "kotlinx.serialization.json.JsonObject";
    public static final JsonObjectDescriptor INSTANCE = new JsonObjectDescriptor();

    public JsonObjectDescriptor() {
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        ValueSerializer valueSerializer = ValueSerializer.INSTANCE;
        StringSerializer stringSerializer2 = StringSerializer.INSTANCE;
        ValueSerializer valueSerializer2 = ValueSerializer.INSTANCE;
        // The delegate is built from the key and value serializers, and getElementDescriptor and
        // getElementIndex rely on it.
        delegate = new ObjectDelegate(StringSerializer.KEY_SERIALIZER, ValueSerializer.VALUE_SERIALIZER);
    }

    @Override
    public final SerialDescriptor getElementDescriptor(int index) {
        return delegate.getElementDescriptor(index);
    }

    @Override
    public final int getElementsCount() {
        delegate.getClass();
        // The count is fixed at 2 no matter how many entries an object holds.
        return 2;
    }

    @Override
    public final String getElementName(int index) {
        delegate.getClass();
        // Element names are the index as text, for example "0" and "1".
        return String.valueOf(index);
    }

    @Override
    public final boolean isElementOptional(int index) {
        delegate.isElementOptional(index);
        return false;
    }

    @Override
    public final List getAnnotations() {
        delegate.getClass();
        return EmptyCollections.EMPTY_LIST;
    }

    @Override
    public final int getElementIndex(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        return delegate.getElementIndex(name);
    }

    @Override
    public final MathUtils getKind() {
        delegate.getClass();
        return ContainerKind.MAP_KIND;
    }

    @Override
    public final String getSerialName() {
        return SERIAL_NAME;
    }

    @Override
    public final List getElementAnnotations(int index) {
        delegate.getElementAnnotations(index);
        return EmptyCollections.EMPTY_LIST;
    }

    @Override
    public final boolean isNullable() {
        delegate.getClass();
        return false;
    }

    @Override
    public final void reset() {
        delegate.getClass();
    }
}
