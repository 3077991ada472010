package app.strings;

import kotlinx.serialization.json.JsonObject;

public final class SuccessResult extends ApiResult {
    public final JsonObject payload;

    /**
     * Holds a successful API outcome; handlers read response fields from payload by key.
     */
    public SuccessResult(JsonObject jsonObject) {
        this.payload = jsonObject;
    }
}
