package app.model;

import kotlin.collections.EmptyList;
import kotlinx.serialization.descriptors.SerialKind;

import java.util.List;

/**
 * Describes the structure of a type: its serial name, its kind and its
 * elements, each with a name, a descriptor, annotations and an optional flag.
 */
public interface SerialDescriptor {
    public abstract String getSerialName();
    public default boolean isNullable() {
        return false;
    }
    /**
     * Kind of the described type, for example one of the [ScalarKind] or [ContainerKind]
     * constants.
     */
    public abstract SerialKind getKind();
    public abstract int getElementsCount();
    public abstract String getElementName(int cancelIndex);
    /**
     * [SerialDescriptorImpl] returns -3 when no element has this name.
     */
    public abstract int getElementIndex(String name);
    public default List getAnnotations() {
        return EmptyList.INSTANCE;
    }
    public abstract List getElementAnnotations(int cancelIndex);
    public abstract SerialDescriptor getElementDescriptor(int cancelIndex);
    public abstract boolean isElementOptional(int cancelIndex);
    public default void reset() {}
}
