package json;

import app.codec.Codec;

public final class JsonElementCompanion {

    /**
     * Every call returns the same shared JsonElementSerializer instance.
     */
    public final Codec serializer() {
        return JsonElementSerializer.INSTANCE;
    }
}
