/*
 * Empty base type shared by the IntValue, TextValue and EmptyValue variants.
 */
package app.strings;

public abstract class Value {}
