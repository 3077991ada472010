/*
 * Failed ApiResult that carries a single message string.
 */
package app.strings;

public final class ErrorResult extends ApiResult {
    public final String message;

    public ErrorResult(String str) {
        this.message = str;
    }
}
