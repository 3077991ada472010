/*
 * Freezes the element lists of a DescriptorBuilder into arrays and answers descriptor queries by
 * element index. The constructor copies names, element descriptors, annotations and optional
 * flags, then builds a name-to-index map so getElementIndex is a map lookup. Equality compares
 * serial name, type parameters, element count and each element descriptor's serial name and kind,
 * while the hash code is computed once, on first request, through a Lazy holding an ActionLambda.
 */
package app.model;

import app.collections.BundleFactory;
import app.collections.CollectionUtils;
import app.collections.Collections2;
import app.collections.EmptyList;
import app.collections.IndexedIterator;
import app.collections.IndexedSequence;
import app.collections.IndexedValue;
import app.core.Lazy;
import app.core.StringEntry;
import app.descriptors.DescriptorUtils;
import app.intrinsics.Intrinsics;
import app.runtime.Id;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Descriptor built from the elements collected by a [DescriptorBuilder].
 */
public final class SerialDescriptorImpl implements SerialDescriptor {
    public final String serialName;
    public final Id kind;
    /**
     * Taken from the caller, not from the builder; the index getters assume it equals the size of
     * the builder's lists.
     */
    public final int elementCount;
    public final String[] elementNameArray;
    public final SerialDescriptor[] elementDescriptors;
    public final List[] elementAnnotationLists;
    public final boolean[] elementOptionalFlags;
    /**
     * Maps each element name to its position; built from the names, which the builder keeps
     * unique.
     */
    public final Map indexByName;
    public final SerialDescriptor[] typeParameters;
    public final Lazy hashCodeLazy;

    @Override
    public final String getSerialName() {
        return this.serialName;
    }

    @Override
    public final Id getKind() {
        return this.kind;
    }

    @Override
    public final int getElementsCount() {
        return this.elementCount;
    }

    @Override
    public final String getElementName(int cancelIndex) {
        // The index getters do no bounds checks of their own; an index outside 0 to count minus 1
        // throws ArrayIndexOutOfBoundsException.
        return (String) this.elementNameArray[cancelIndex];
    }

    /** Returns the index of the element with the given name, or -3 if there is none. */
    @Override
    public final int getElementIndex(String name) {
        Intrinsics.checkNotNullParameter(name, "name");
        Integer num = (Integer) this.indexByName.get(name);
        if (num != null) {
            return num;
        }
        return -3;
    }

    @Override
    public final List getAnnotations() {
        return EmptyList.INSTANCE;
    }

    @Override
    public final List getElementAnnotations(int cancelIndex) {
        return (List) this.elementAnnotationLists[cancelIndex];
    }

    @Override
    public final SerialDescriptor getElementDescriptor(int cancelIndex) {
        return (SerialDescriptor) this.elementDescriptors[cancelIndex];
    }

    @Override
    public final boolean isElementOptional(int cancelIndex) {
        return (boolean) this.elementOptionalFlags[cancelIndex];
    }

    public SerialDescriptorImpl(String serialName, Id kind, int elementCount, List typeParameters, DescriptorBuilder builder) {
        this.serialName = serialName;
        this.kind = kind;
        this.elementCount = elementCount;
        ArrayList<String> names = builder.elementNames;
        Intrinsics.checkNotNullParameter(names, "<this>");
        Collections2.copyInto(names, new HashSet<>(BundleFactory.capacityFor(CollectionUtils.sizeOrDefault(names, 12))));
        int flagIndex = 0;
        this.elementNameArray = names.toArray(new String[0]);
        // The arrays keep the builder's order, so index i refers to the same element in names,
        // descriptors, annotations and flags.
        this.elementDescriptors = DescriptorUtils.toDescriptorArray(builder.elementBuilders);
        this.elementAnnotationLists = (List[]) builder.elementAnnotations.toArray(new List[0]);
        ArrayList<Boolean> optional = builder.elementOptional;
        Intrinsics.checkNotNullParameter(optional, "<this>");
        boolean[] flags = new boolean[optional.size()];
        int size = optional.size();
        int position = 0;
        while (position < size) {
            Object value = optional.get(position);
            position++;
            // Unboxes each flag; position and flagIndex advance together, so flags[i] mirrors the
            // builder's i-th entry.
            flags[flagIndex] = (Boolean) value;
            flagIndex++;
        }
        this.elementOptionalFlags = flags;
        String[] nameArray = this.elementNameArray;
        Intrinsics.checkNotNullParameter(nameArray, "<this>");
        // ActionLambda id 6 yields an iterator over the name array, and IndexedSequence pairs each
        // name with its position, starting at 0.
        IndexedSequence indexedSequence = new IndexedSequence(0, new ActionLambda(6, nameArray));
        ArrayList entries = new ArrayList<>(CollectionUtils.sizeOrDefault(indexedSequence, 10));
        Iterator it = indexedSequence.iterator();
        while (true) {
            IndexedIterator indexedIterator = (IndexedIterator) it;
            if (!indexedIterator.delegate.hasNext()) {
                break;
            }
            IndexedValue indexedValue = (IndexedValue) indexedIterator.next();
            Object name = indexedValue.value;
            Integer index = indexedValue.index;
            // Example: names [a, b] give entries a to 0 and b to 1, so getElementIndex(b) returns
            // 1.
            entries.add(new StringEntry(name, index));
        }
        this.indexByName = BundleFactory.toMap(entries);
        // Type parameters take part in equals but not in element lookups.
        this.typeParameters = DescriptorUtils.toDescriptorArray(typeParameters);
        ActionLambda hashCodeAction = new ActionLambda(0, this);
        // The hash is not computed here; hashCode forces the Lazy on its first call and reuses the
        // value after that.
        this.hashCodeLazy = new Lazy(hashCodeAction);
    }

    @Override
    public final boolean equals(Object other) {
        boolean z = true;
        // The same reference is equal at once; otherwise other must be a SerialDescriptorImpl.
        if (this != other) {
            if (other instanceof SerialDescriptorImpl) {
                if (getSerialName().equals(((SerialDescriptor) other).getSerialName())) {
                    Object obj = other;
                    if (Arrays.equals(this.typeParameters, (SerialDescriptor[]) ((SerialDescriptorImpl) obj).typeParameters)) {
                        if (((SerialDescriptor) other).getElementsCount() == this.elementCount) {
                            int i = 0;
                            int i2 = this.elementCount;
                            // With zero elements the loop is skipped and the earlier checks
                            // decide.
                            if (i2 > 0) {
                                do {
                                    int i3 = i + 1;
                                    // Elements compare only by their descriptors' serial name and
                                    // kind, not by element names, annotations or optional flags,
                                    // so two descriptors differing only in element names are
                                    // equal.
                                    if (!(Intrinsics.areEqual(getElementDescriptor(i).getSerialName(), ((SerialDescriptor) other).getElementDescriptor(i).getSerialName())) || !(Intrinsics.areEqual(getElementDescriptor(i).getKind(), ((SerialDescriptor) other).getElementDescriptor(i).getKind()))) {
                                        z = false;
                                        break;
                                    }
                                    if (i3 >= i2) {
                                        break;
                                    } else {
                                        i = i3;
                                    }
                                } while (true);
                            }
                        } else {
                            z = false;
                        }
                    } else {
                        z = false;
                    }
                } else {
                    z = false;
                }
            } else {
                z = false;
            }
        }
        return z;
    }

    @Override
    public final int hashCode() {
        return ((Number) this.hashCodeLazy.getValue()).intValue();
    }

    /**
     * Returns string representation of the current descriptor.
     */
    @Override
    public final String toString() {
        // The text form comes from DescriptorUtils.describe.
        return DescriptorUtils.describe(this);
    }
}
