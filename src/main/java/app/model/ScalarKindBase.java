package app.model;

import app.runtime.Id;

/**
 * Base of the primitive kinds in [ScalarKind].
 */
public abstract class ScalarKindBase extends Id {}
