/*
 * A single shared kind instance extending Id, with no other members.
 */
package app.model;

import app.runtime.Id;

public final class UnitKind extends Id {
    public static final UnitKind instance = new UnitKind();
}
