package app.model;

import app.runtime.Id;

/**
 * Base of the container kinds in [ContainerKind].
 */
public abstract class ContainerKindBase extends Id {}
