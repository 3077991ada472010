/*
 * Immutable record of one peer: an id, a display name and the time the peer joined.
 */
package app.strings;

public final class PlayerInfo {

    public final String peerId;

    public final String displayName;

    public final long joinedAt;

    public PlayerInfo(String peerId, String displayName, long joinedAt) {
        this.peerId = peerId;
        this.displayName = displayName;
        this.joinedAt = joinedAt;
    }
}
