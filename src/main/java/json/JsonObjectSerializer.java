/*
 * Codec for JsonObject. Its encode method reads from a Decoder: it checks the decoder with
 * EntryFactory, deserializes a map of string keys to JSON values, and wraps that map in a
 * JsonObject. getDescriptor returns the shared JsonObjectDescriptor.
 */
package json;

import app.codec.Codec;
import app.model.SerialDescriptor;
import encoding.Decoder;
import internal.MapDeserializer;
import internal.StringSerializer;
import runtime.Intrinsics;
import util.EntryFactory;

import java.util.Map;

public final class JsonObjectSerializer implements Codec {
    public static final JsonObjectSerializer INSTANCE = new JsonObjectSerializer();
    public static final JsonObjectDescriptor DESCRIPTOR = JsonObjectDescriptor.INSTANCE;

    @Override
    public final Object encode(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        // The decoder is checked before any entries are read.
        EntryFactory.checkDecoder(decoder);
        StringSerializer stringSerializer = StringSerializer.INSTANCE;
        ValueSerializer valueSerializer = ValueSerializer.INSTANCE;
        return new JsonObject((Map) new MapDeserializer().deserialize(decoder));
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return DESCRIPTOR;
    }
}
