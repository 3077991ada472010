/*
 * Two distinct singleton kinds, one for objects and one for arrays.
 */
package app.model;

import app.runtime.Id;

public final class CompositeKind extends Id {
    
    public static final CompositeKind OBJECT_KIND = new CompositeKind();
    
    public static final CompositeKind ARRAY_KIND = new CompositeKind();
}
