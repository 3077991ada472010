/*
 * Four distinct singleton kinds, one each for lists, maps, sets and enums, all sharing
 * ContainerKindBase.
 */
package app.model;

/**
 * Describes generic container kinds.
 */
public final class ContainerKind extends ContainerKindBase {
    
    public static final ContainerKind LIST_KIND = new ContainerKind();
    
    public static final ContainerKind MAP_KIND = new ContainerKind();
    
    public static final ContainerKind SET_KIND = new ContainerKind();
    
    public static final ContainerKind ENUM_KIND = new ContainerKind();
}
