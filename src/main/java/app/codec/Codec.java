package app.codec;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.Decoder;

/**
 * Converts values and exposes the [SerialDescriptor] that describes them.
 */
public interface Codec {
    /**
     * Produces the encoded form of the value held by the given context.
     */
    public abstract Object encode(Decoder object);
    public abstract SerialDescriptor getDescriptor();
}
