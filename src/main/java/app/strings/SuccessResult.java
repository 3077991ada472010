package app.strings;

public final class SuccessResult extends ApiResult {
    public final E.u_2 payload;

    /**
     * Holds a successful API outcome; handlers read response fields from payload by key.
     */
    public SuccessResult(E.u_2 jsonObject) {
        this.payload = jsonObject;
    }
}
