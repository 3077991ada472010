package app.codec;

import app.encoding.EncodeContext;
import app.model.SerialDescriptor;

/**
 * Converts values and exposes the [SerialDescriptor] that describes them.
 */
public interface Codec {
    /**
     * Produces the encoded form of the value held by the given context.
     */
    public abstract Object encode(EncodeContext object);
    public abstract SerialDescriptor getDescriptor();
}
