/*
 * Abstract base for API outcomes, subclassed by SuccessResult and ErrorResult.
 */
package app.strings;

public abstract class ApiResult {
}
