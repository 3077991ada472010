/*
 * Base for JSON elements whose text form is their content string, so toString returns content().
 */
package json;

public abstract class JsonElement2 extends JsonElement {
    public static final JsonElementCompanion Companion = new JsonElementCompanion();

    public abstract String content();

    @Override
    public String toString() {
        return content();
    }
}
