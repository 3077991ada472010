/*
 * Companion whose serializer() returns the shared JsonElement serializer to callers that need a
 * KSerializer.
 */
package json;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.json.JsonElementSerializer;

public final class JsonElementCompanion {

    public final KSerializer serializer() {
        return JsonElementSerializer.INSTANCE;
    }
}
