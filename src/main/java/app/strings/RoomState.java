/*
 * Holds the mutable state of one online room, shared by the friend, chat and moderation code.
 * Fields are public and written directly by that code; the few methods only read or set single
 * fields. currentItems holds the ban list, playerListData the player JSON, and friendsData the
 * friend lists.
 */
package app.strings;

import kotlin.jvm.functions.Function1;
import kotlin.collections.EmptyList;
import kotlin.Pair;
import app.achievements.AchievementSync;
import kotlinx.serialization.json.JsonObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

public final class RoomState {
    public final HashMap requestTokens;
    public final AchievementSync room;
    public double scrollOffset;
    public double scrollTarget;
    public boolean chatEnabled;
    public boolean reconnectPending;
    /**
     * Starts at -1 until the local player's id is known; friend and chat code compares parsed
     * player ids against it.
     */
    public int localPlayerId = -1;
    public int playerLimit;
    public int unreadCount;
    public int tickCount;
    public boolean banUpdatePending;
    /**
     * Set when the ban list is requested on purpose. The next "bans" event clears it and may
     * reopen the manage-players list.
     */
    public boolean banListDirty;
    /**
     * Set by showManagePlayers and cleared by closeManagePlayers or by the local player being
     * kicked or banned. refreshListView only rebuilds menus while it is true.
     */
    public boolean managePlayersOpen;
    public boolean sendingInProgress;
    public boolean inMatch;
    public Long roomId;
    public Integer pendingSeat;
    public Integer lastMessageId;
    public Function1 pendingHandler;
    public Pair lastTarget;
    /**
     * Set to null when the local player is kicked or banned, after which the player is treated as
     * outside any room.
     */
    public JsonObject playerListData;
    public JsonObject friendsData;
    public HashMap playerCache = new HashMap<>();
    public final LinkedHashMap pendingMessages = new LinkedHashMap<>();
    public boolean autoRefresh;
    public boolean wasBanned;
    public final HashMap friendStatusCache = new HashMap<>();
    public boolean friendsLoaded;
    public double[] cameraPos = new double[2];
    public String pendingText = "";
    public Object selectionKey = EmptyList.INSTANCE;
    public String chatMode = "normal";
    public final LinkedHashMap roomOptions = new LinkedHashMap();
    public double[] edgeOffsets = new double[3];
    public String localPlayerName = "";
    /**
     * Typed as Object but read as a List of (Integer id, String name) pairs; it starts as an empty
     * list, so size and isEmpty checks work before any ban list arrives.
     */
    public Object currentItems = EmptyList.INSTANCE;
    public CoopRun coop = new CoopRun();

    public RoomState(AchievementSync room) {
        this.room = room;
        this.requestTokens = new HashMap<>();
    }

    public final int getLocalPlayerId() {
        return this.localPlayerId;
    }

    public final int getPlayerLimit() {
        return this.playerLimit;
    }

    public final void resetSending() {
        this.sendingInProgress = false;
    }

    public final void setRoomId(Long roomId) {
        this.roomId = roomId;
    }

    public final void closeManagePlayers() {
        this.managePlayersOpen = false;
    }
}
