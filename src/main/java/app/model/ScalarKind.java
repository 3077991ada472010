/*
 * Nine distinct singleton kinds, one for each primitive type: string, boolean, byte, short, int,
 * long, float, double and char. All extend ScalarKindBase, which sets them apart from the
 * container and composite kinds.
 */
package app.model;

/**
 * Describes primitive kinds.
 */
public final class ScalarKind extends ScalarKindBase {

    public static final ScalarKind STRING_KIND = new ScalarKind();
    public static final ScalarKind BOOLEAN_KIND = new ScalarKind();
    public static final ScalarKind BYTE_KIND = new ScalarKind();
    public static final ScalarKind SHORT_KIND = new ScalarKind();
    public static final ScalarKind INT_KIND = new ScalarKind();
    public static final ScalarKind LONG_KIND = new ScalarKind();
    public static final ScalarKind FLOAT_KIND = new ScalarKind();
    public static final ScalarKind DOUBLE_KIND = new ScalarKind();
    public static final ScalarKind CHAR_KIND = new ScalarKind();
}
