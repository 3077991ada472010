/*
 * Walks elements one at a time from one of several sources, chosen by kind: a descriptor's element
 * descriptors, a byte, int, long or short array, a SizedCollection, or an object array. Primitive
 * values are wrapped in ByteValue, IntValue, LongValue or ShortValue objects. The shared position
 * field drives both hasNext and next, so callers check hasNext before each next. Removal is always
 * refused.
 */
package app.model;

import app.collections.SizedCollection;
import app.core.ByteValue;
import app.core.IntValue;
import app.core.LongValue;
import app.core.ShortValue;
import app.intrinsics.Intrinsics;
import app.markers.IteratorMarker;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-only iterator over a descriptor's elements or over an array;
 * [kind] selects the source held in [data].
 */
public class ValueIterator implements Iterator, IteratorMarker {
    public final Object data;
    /**
     * 0 is descriptor elements, 1 to 4 are byte, int, long and short arrays, 5 is a
     * SizedCollection; any other value treats data as Object[].
     */
    public final int kind;
    /**
     * Next index to read for kinds 1 and above; for kind 0 it counts the elements still to come.
     */
    public int position;

    /**
     * With kind 0 this constructor would leave position at 0, so hasNext reports nothing; data
     * must have the type its kind casts to, or calls throw ClassCastException.
     */
    public ValueIterator(int kind, Object value) {
        this.kind = kind;
        this.data = value;
    }

    public ValueIterator(Object[] array) {
        // Kind 6 has no case of its own and takes the Object[] default branches.
        this.kind = 6;
        Intrinsics.checkNotNullParameter(array, "array");
        this.data = array;
    }

    public ValueIterator(SerialDescriptor mapClassDescriptor) {
        this.kind = 0;
        this.data = mapClassDescriptor;
        // Starting at the count lets kind 0 count down to 0 as elements are returned.
        this.position = mapClassDescriptor.getElementsCount();
    }


    @Override
    public final Object next() {
        switch (this.kind) {
            case 0:
                {
                    // position counts down, so elements come out in order
                    SerialDescriptor serialDescriptor3 = (SerialDescriptor) this.data;
                    // Example: with 3 elements, position 3, 2, 1 gives indices 0, 1, 2, and
                    // hasNext turns false at 0.
                    return serialDescriptor3.getElementDescriptor(serialDescriptor3.getElementsCount() - this.position--);
                }
            case 1:
                {
                    int index = this.position;
                    byte[] array = (byte[]) this.data;
                    if (index >= array.length) {
                        // The check happens before position moves, so a failed call leaves the
                        // iterator where it was.
                        throw new NoSuchElementException(String.valueOf(this.position));
                    }
                    this.position = index + 1;
                    byte value = array[index];
                    return new ByteValue(value);
                }
            case 2:
                {
                    int index = this.position;
                    int[] array = (int[]) this.data;
                    if (index >= array.length) {
                        throw new NoSuchElementException(String.valueOf(this.position));
                    }
                    this.position = index + 1;
                    int value = array[index];
                    return new IntValue(value);
                }
            case 3:
                {
                    int index = this.position;
                    long[] array = (long[]) this.data;
                    if (index >= array.length) {
                        throw new NoSuchElementException(String.valueOf(this.position));
                    }
                    this.position = index + 1;
                    long l = array[index];
                    return new LongValue(l);
                }
            case 4:
                {
                    int index = this.position;
                    short[] array = (short[]) this.data;
                    if (index >= array.length) {
                        throw new NoSuchElementException(String.valueOf(this.position));
                    }
                    this.position = index + 1;
                    short value = array[index];
                    return new ShortValue(value);
                }
            case 5:
                {
                    if (!hasNext()) {
                        throw new NoSuchElementException();
                    }
                    // Post-increment returns the current index and advances position for the next
                    // call.
                    int index = this.position++;
                    return ((SizedCollection) this.data).get(index);
                }
            default:
                try {
                    return ((Object[]) this.data)[this.position++];
                } catch (ArrayIndexOutOfBoundsException exception) {
                    // Undoes the increment so position stays at the array length and later calls
                    // fail the same way.
                    this.position--;
                    throw new NoSuchElementException(exception.getMessage());
                }
        }
    }

    @Override
    public final boolean hasNext() {
        switch (this.kind) {
            case 0:
                return this.position > 0;
            case 1:
                return this.position < ((byte[]) this.data).length;
            case 2:
                return this.position < ((int[]) this.data).length;
            case 3:
                return this.position < ((long[]) this.data).length;
            case 4:
                return this.position < ((short[]) this.data).length;
            case 5:
                return this.position < ((SizedCollection) this.data).getSize();
            default:
                return this.position < ((Object[]) this.data).length;
        }
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
