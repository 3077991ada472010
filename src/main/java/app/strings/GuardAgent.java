/*
 * Runs one guard through a world of rooms, one tick at a time. update reads the player, the live
 * emitters and the elapsed time, moves the guard, changes its string state and returns a list of
 * TypedData events for the caller to act on. Movement works at two levels: findRoute chains room
 * ids through doors and staircases into path, and findGridPath turns a target inside the current
 * room into grid waypoints that stepToward walks one at a time. The states share the path,
 * waypoints and searchSpots lists and several countdown timers that update lowers by dt.
 * respawnInRandomRoom, which the constructor calls, resets all of this and records the door flags
 * that patrol later compares to notice map changes.
 */
package app.strings;

import app.model.ConfigLambda;
import app.account.NullCheckKt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Set;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.text.StringsKt;
import kotlin.random.Random;

/**
 * Fields are public and mutable, and update, the helpers and respawnInRandomRoom read and write
 * them directly, so a value changed from outside takes effect on the next update.
 */
public final class GuardAgent {

    /**
     * Property references in a fixed order, indexed 0 to 9: normalSpeed, chaseSpeed,
     * suspiciousSpeed, stunDuration, visionRange, loseTrackRange, speed, heatThreshold, heatDecay,
     * listenDelay. Every SecureDouble read or write below passes the entry for its own value (for
     * example index 6 for speedValue), so those indices must stay in step with this array.
     */
    public static final MutablePropertyReference1Impl[] PROPERTIES;

    static {
        PROPERTIES = new MutablePropertyReference1Impl[]{
            new MutablePropertyReference1Impl(GuardAgent.class, "normalSpeed", "getNormalSpeed()D", 0),
            new MutablePropertyReference1Impl(GuardAgent.class, "chaseSpeed", "getChaseSpeed()D", 0),
            new MutablePropertyReference1Impl(GuardAgent.class, "suspiciousSpeed", "getSuspiciousSpeed()D", 0),
            new MutablePropertyReference1Impl(GuardAgent.class, "stunDuration", "getStunDuration()D", 0),
            new MutablePropertyReference1Impl(GuardAgent.class, "visionRange", "getVisionRange()D", 0),
            new MutablePropertyReference1Impl(GuardAgent.class, "loseTrackRange", "getLoseTrackRange()D", 0),
            new MutablePropertyReference1Impl(GuardAgent.class, "speed", "getSpeed()D", 0),
            new MutablePropertyReference1Impl(GuardAgent.class, "heatThreshold", "getHeatThreshold()D", 0),
            new MutablePropertyReference1Impl(GuardAgent.class, "heatDecay", "getHeatDecay()D", 0),
            new MutablePropertyReference1Impl(GuardAgent.class, "listenDelay", "getListenDelay()D", 0)
        };
    }

    public final WorldState world;
    public final Random rng;
    /**
     * clock.a() is read as a Number; update stores it in heatByRoom when a search starts, and
     * pickWeightedRoom subtracts those stored values from it.
     */
    public final p.a_2 clock;
    /**
     * Defaults for the tunable values; setDifficulty overwrites all of these and minWait and
     * maxWait for "easy", "normal" and "hard", and leaves them alone for any other string.
     */
    public final SecureDouble normalSpeedValue = new SecureDouble(3.0);
    public final SecureDouble chaseSpeedValue = new SecureDouble(4.0);
    public final SecureDouble suspiciousSpeedValue = new SecureDouble(3.5);
    public final SecureDouble stunDurationValue = new SecureDouble(13.0);
    /**
     * Every patrolTimer draw passes rng, maxWait - minWait and minWait to applyLinear, so changing
     * either bound only affects the next draw.
     */
    public double minWait = 8.0;
    public double maxWait = 15.0;
    /**
     * A player is first spotted within visionRange, but a guard already chasing keeps following
     * until the player is beyond loseTrackRange; with the defaults a player who steps from 23 to
     * 30 units away is still chased.
     */
    public final SecureDouble visionRangeValue = new SecureDouble(24.0);
    public final SecureDouble loseTrackRangeValue = new SecureDouble(32.0);
    /**
     * posZ is the guard's height; it is compared with room minZ and maxZ and changed directly only
     * by the stair climb and by respawn.
     */
    public double posX, posY, posZ;
    /**
     * Holds one of PATROLLING, MOVING_ON_PATROL, INVESTIGATING_SOUND, INVESTIGATING_CHANGE,
     * HUNTING, SEARCHING, CHASING, CLIMBING_STAIRS or STUNNED; update dispatches on it with plain
     * string comparisons, so any other value matches none of its state branches.
     */
    public String state;
    public String currentRoomId;
    /**
     * Current movement speed used by stepToward and the stair climb; an exact match with the chase
     * speed is how a finished climb decides to go back to CHASING.
     */
    public final SecureDouble speedValue;
    /**
     * While positive, stepToward and the stair climb both move at half speed; update lowers it by
     * dt each tick.
     */
    public double stunTimer = 0;
    public double sneakTimer = 0;
    /**
     * Set together when a climb begins and cleared when it ends: the state to return to, the
     * staircase emitter and the height at which the climb finishes.
     */
    public String stateBeforeStairs;
    public Emitter stairsTarget;
    public double stairsTargetY;
    public double idleSayTimer;
    /**
     * Room ids still to enter, in order, excluding the current room; findRoute fills it and the
     * travel branch of update removes the head as each door or staircase is crossed.
     */
    public ArrayList path = new ArrayList<>();
    /**
     * Holds {x, y} points in the current room, walked front to back; entry 0 is removed when
     * stepToward reports arrival.
     */
    public ArrayList waypoints = new ArrayList<>();
    /**
     * Holds {x, y, z} points to visit while SEARCHING; only x and y are used to walk there.
     */
    public ArrayList searchSpots = new ArrayList<>();
    public double patrolTimer;
    public double searchPauseTimer = 0;
    /**
     * Player position and room id saved when a chase loses sight; HUNTING steers for it once the
     * next room on the path is the one stored in first.
     */
    public PositionedValue lastKnownPlayerPos;
    /**
     * first holds the room id of the sound; null when the investigation came from a hot room
     * rather than a heard sound.
     */
    public PositionedValue lastSoundPos;
    /**
     * While positive in INVESTIGATING_SOUND the guard stands still; listenDone makes the spoken
     * line during that pause happen only once.
     */
    public double soundInvestigateTimer = 0;
    public boolean listenDone = true;
    public Emitter lastHidingSpot;
    /**
     * Makes SAW_PLAYER_LINE fire once per sighting; it is cleared when a chase is lost, a stun
     * ends, on every PATROLLING tick and at respawn.
     */
    public boolean sawPlayerLine = false;
    /**
     * Seconds spent patrolling on the floor level stored in lastPatrolHeat.
     */
    public double suspicionTimer = 0;
    /**
     * Holds a room minZ taken from getRoomHeat, compared with the current room's value each tick;
     * null before the first tick.
     */
    public Double lastPatrolHeat = null;
    /**
     * Emitter id to a Flags record made at respawn; the PATROLLING branch compares each animated
     * emitter's muted flag with the stored active field to detect changes.
     */
    public HashMap doorStates = new HashMap<>();
    /**
     * Room id to the clock value at which the guard last began searching it; read by
     * pickWeightedRoom.
     */
    public final HashMap heatByRoom = new HashMap<>();
    /**
     * respawnInRandomRoom, which the constructor runs, sets both counts to 5, so these initial
     * values are replaced before the first update.
     */
    public int motionTrapsLeft = 7;
    public int freezeTrapsLeft = 5;
    /**
     * Counts down by dt every tick; no trap is placed while it is above zero, and placing one sets
     * it to 45 or 60.
     */
    public double trapCooldown = 15.0;
    /**
     * Position where a chase lost the player; feeds trap placement and is cleared whenever a trap
     * is placed.
     */
    public PositionedValue playerPosSnapshot;
    /**
     * Emitter id of the door the guard last forced open, and the seconds left before a
     * CLOSE_DOOR_BEHIND event is considered for it.
     */
    public String doorToClose;
    public double doorCloseTimer = 0;

    /**
     * Compared with each room's weight, not with any timer: only rooms above it draw a patrolling
     * guard away.
     */
    public final SecureDouble heatThresholdValue = new SecureDouble(15.0);
    public final SecureDouble heatDecayValue = new SecureDouble(0.1);
    /**
     * Seconds of standing still when a sound investigation starts; at 0 or below no pause and no
     * listening line happen.
     */
    public final SecureDouble listenDelayValue = new SecureDouble(0.0);
    /**
     * Seven fixed {x, y, z} spots, built by d.g_2.F, from which motion sensors may be placed at
     * random.
     */
    public final ArrayList trapSpots = d.g_2.F(new double[][]{
        {70.0, 80.0, 26.0},
        {90.0, 80.0, 26.0},
        {70.0, 40.0, 51.0},
        {90.0, 40.0, 51.0},
        {65.0, 60.0, 26.0},
        {95.0, 60.0, 26.0},
        {80.0, 85.0, 26.0}
    });

    /**
     * States a finished stair climb may return to; all four states of the travel branch in update,
     * which is where climbs start, are listed.
     */
    public static final Set investigationStates = d.u_2.B(new String[]{
        "INVESTIGATING_SOUND",
        "INVESTIGATING_CHANGE",
        "HUNTING",
        "MOVING_ON_PATROL"
    });

    /**
     * Field initializers have run before this body, so the lists, maps and SecureDouble values
     * exist; speedValue has to be built here before respawnInRandomRoom calls setSpeed. The room
     * id and patrol timer set here are replaced by the respawn, which runs with no excluded
     * fallback room.
     */
    public GuardAgent(WorldState world, Random rng, p.a_2 clock) {
        this.world = world;
        this.rng = rng;
        this.clock = clock;
        this.state = "PATROLLING";
        this.speedValue = new SecureDouble(getNormalSpeed2());
        this.idleSayTimer = NullCheckKt.applyLinear(rng, 5.0, 15.0);
        this.patrolTimer = NullCheckKt.applyLinear(rng, this.maxWait - this.minWait, this.minWait);
        this.currentRoomId = "main_entrance";
        respawnInRandomRoom(this, null);
    }

    /**
     * Checks run cheapest first; sight is room-bound with no line-of-sight test, so the same room
     * id, a height gap of at most 4 and a flat distance within range are enough. Example: guard at
     * (0,0,0), player at (3,4,1) in the same room gives distance 5, visible for any range of 5 or
     * more.
     */
    public final boolean canSeePlayer(Player player, double range) {
        if (Intrinsics.areEqual(this.state, "STUNNED")) return false;
        if (Intrinsics.areEqual(player.state, "HIDDEN")) return false;
        if (Math.abs(this.posZ - player.getZ()) > 4.0) return false;
        if (!Intrinsics.areEqual(this.currentRoomId, player.roomId)) return false;
        double distSq = ((this.posX - player.getX()) * (this.posX - player.getX())) + ((this.posY - player.getY()) * (this.posY - player.getY()));
        double distance = Math.sqrt(distSq);
        return distance <= range;
    }

    // A* over the room graph: every door or staircase costs 1, the distance between room centers is the heuristic
    public final ArrayList findRoute(String startId, String destId) {
        // An empty list is returned when already in the destination, for a null or empty id, or
        // for an id missing from world.rooms; callers treat empty as both "already there" and "no
        // route".
        if (Intrinsics.areEqual(startId, destId)) return new ArrayList<>();
        if (startId == null || startId.length() == 0) return new ArrayList<>();
        if (destId == null || destId.length() == 0) return new ArrayList<>();
        if (!this.world.rooms.containsKey(startId)) return new ArrayList<>();
        if (!this.world.rooms.containsKey(destId)) return new ArrayList<>();
        
        KeyComparator cmp = new KeyComparator(0);
        PriorityQueue<Pair> openSet = new PriorityQueue<>(new ChainedComparator(cmp, 0));
        // Queue entries are (f-score, room id) pairs; the start room enters with f 0 and g 0.
        openSet.add(new Pair(Double.valueOf(0.0), startId));
        HashMap<String, String> cameFrom = new HashMap<>();
        HashMap<String, Double> gScore = new HashMap<>();
        gScore.put(startId, 0.0);
        
        while (!openSet.isEmpty()) {
            Pair current = openSet.poll();
            String currentId = (String) current.getSecond();
            // Walks parents back from the destination; the start room never gets a parent because
            // its g of 0 can't be beaten, so it stops the walk and is left out. Example: A to B to
            // C gives parents C to B and B to A, collected as [C, B] and reversed to [B, C].
            if (Intrinsics.areEqual(currentId, destId)) {
                ArrayList path = new ArrayList();
                String node = currentId;
                while (cameFrom.containsKey(node)) {
                    path.add(node);
                    node = cameFrom.get(node);
                }
                Collections.reverse(path);
                return path;
            }
            
            // There is no closed set: a room is queued again whenever a cheaper g is found, so it
            // may be polled more than once and later polls only relax its neighbours again.
            Room room = (Room) this.world.rooms.get(currentId);
            Iterable<Emitter> emitters = room.emitters;
            for (Emitter em : emitters) {
                boolean hasEm = em.animated;
                // An animated emitter is a door joining the rooms named in colorHex and animation,
                // and the neighbour is whichever end is not the current room; an emitter with
                // physics is a staircase whose neighbour is the end not matching toPoint's room,
                // else toPoint's room; any other emitter yields no neighbour.
                String nextId = hasEm ? (Intrinsics.areEqual(currentId, em.colorHex) ? em.animation : em.colorHex) : em.physics != null ? (((String) em.physics.toPoint.first).equals(currentId) ? (String) em.physics.fromPoint.first : (String) em.physics.toPoint.first) : null;
                
                if (nextId != null && this.world.rooms.containsKey(nextId)) {
                    Double s = gScore.get(currentId);
                    // Every room on the queue has a gScore by the time it is polled, and each hop
                    // adds 1, so g counts rooms entered.
                    double tentativeGScore = (s != null ? s.doubleValue() : Double.POSITIVE_INFINITY) + 1;
                    Double n = gScore.get(nextId);
                    double neighborGScore = n != null ? n.doubleValue() : Double.POSITIVE_INFINITY;
                    
                    // Only a strictly cheaper route replaces a neighbour's parent, so among
                    // equal-cost routes the first one found stays.
                    if (tentativeGScore < neighborGScore) {
                        cameFrom.put(nextId, currentId);
                        gScore.put(nextId, Double.valueOf(tentativeGScore));
                        double[] nextCenter = getRoomCenter(nextId);
                        double[] destCenter = getRoomCenter(destId);
                        
                        Double dx = nextCenter[0] - destCenter[0];
                        Double dy = nextCenter[1] - destCenter[1];
                        // The heuristic is the straight-line distance between the two room
                        // centers. Example: centers 3 apart on x and 4 on y with g 2 give f = 5 +
                        // 2 = 7.
                        Double fScore = Math.sqrt((dx * dx) + (dy * dy)) + tentativeGScore;
                        openSet.add(new Pair(fScore, nextId));
                    }
                }
            }
        }
        // The queue emptied without reaching destId, so no chain of doors and staircases leading
        // to known rooms connects the two.
        return new ArrayList<>();
    }

    // A* over the room's layout grid; cells holding 1 are blocked. Returns cell centers to walk through.
    public final ArrayList findGridPath(double startX, double startY, double endX, double endY, String roomId) {
        // An unknown room or one without a layout gives no path, which callers treat like an
        // unreachable target.
        Room room = (Room) this.world.rooms.get(roomId);
        if (room == null) return new ArrayList<>();
        PositionedValue layout = room.layout;
        if (layout == null) return new ArrayList<>();
        
        // The grid is indexed [row][col] with rows along y and columns along x; layout.x and
        // layout.y are the world corner of cell (0,0) and layout.z the cell size. grid[0] must
        // exist, so an empty grid throws below.
        int[][] grid = (int[][]) layout.first;
        int rows = grid.length;
        int cols = grid[0].length;
        double originX = layout.x;
        double originY = layout.y;
        double cellSize = layout.z;
        
        // Casting truncates toward zero. Example: origin (10,20), cell size 2 and point (15,27)
        // give col (5/2) = 2 and row (7/2) = 3; a point half a cell below the origin also lands in
        // cell 0.
        int startRow = (int) ((startY - originY) / cellSize);
        int startCol = (int) ((startX - originX) / cellSize);
        int endRow = (int) ((endY - originY) / cellSize);
        int endCol = (int) ((endX - originX) / cellSize);
        
        // Only the end cell is checked for a wall; a start on a blocked cell still searches
        // outward from it.
        if (startRow < 0 || startRow >= rows || startCol < 0 || startCol >= cols) return new ArrayList<>();
        if (endRow < 0 || endRow >= rows || endCol < 0 || endCol >= cols) return new ArrayList<>();
        if (grid[endRow][endCol] == 1) return new ArrayList<>();
        
        int numCells = rows * cols;
        // Scores and parents use flat indices row * cols + col; Integer.MAX_VALUE marks an
        // unvisited cell and -1 a cell without parent.
        int[] gScores = new int[numCells];
        for (int i = 0; i < numCells; i++) gScores[i] = 0x7fffffff;
        int[] cameFrom = new int[numCells];
        for (int i = 0; i < numCells; i++) cameFrom[i] = -1;
        
        ChainedComparator cmp = new ChainedComparator(new KeyComparator(1), 1);
        PriorityQueue<int[]> openSet = new PriorityQueue<>(new ChainedComparator(cmp, 2));
        int startIdx = startRow * cols + startCol;
        gScores[startIdx] = 0;
        // Queue entries are {f, row, col}; the comparators built above order them.
        openSet.add(new int[]{0, startRow, startCol});
        
        // Only the four straight neighbours are tried, so a path turns corners cell by cell.
        int[] dr = {0, 0, 1, -1};
        int[] dc = {1, -1, 0, 0};
        
        while (!openSet.isEmpty()) {
            int[] current = openSet.poll();
            int r = current[1];
            int c = current[2];
            // The start cell has no parent, so it is left out while the end cell is kept; when
            // start and end share a cell the result is empty, the same as no path.
            if (r == endRow && c == endCol) {
                ArrayList path = new ArrayList();
                int curr = r * cols + c;
                while (cameFrom[curr] != -1) {
                    int cr = curr / cols;
                    int cc = curr % cols;
                    // Each waypoint is a cell center; with the numbers above, cell (3,2) maps to
                    // (10 + 4 + 1, 20 + 6 + 1) = (15, 27).
                    path.add(new double[]{originX + (cc * cellSize) + cellSize / 2, originY + (cr * cellSize) + cellSize / 2});
                    curr = cameFrom[curr];
                }
                Collections.reverse(path);
                return path;
            }
            for (int i = 0; i < 4; i++) {
                int nr = r + dr[i];
                int nc = c + dc[i];
                if (nr >= 0 && nr < rows && nc >= 0 && nc < cols && grid[nr][nc] != 1) {
                    int currentIdx = r * cols + c;
                    int tentativeG = gScores[currentIdx] + 1;
                    int nextIdx = nr * cols + nc;
                    if (tentativeG < gScores[nextIdx]) {
                        cameFrom[nextIdx] = currentIdx;
                        gScores[nextIdx] = tentativeG;
                        // Manhattan distance to the end cell, matching the cost of 1 per straight
                        // step.
                        int h = Math.abs(nr - endRow) + Math.abs(nc - endCol);
                        openSet.add(new int[]{tentativeG + h, nr, nc});
                    }
                }
            }
        }
        return new ArrayList<>();
    }

    /**
     * Returns the room's floor height minZ, boxed, or null for a null or unknown id; update uses
     * it to tell floor levels apart, so rooms with equal minZ count as one level.
     */
    public final Double getRoomHeat(String roomId) {
        if (roomId == null) return null;
        Room room = (Room) this.world.rooms.get(roomId);
        if (room != null) return room.minZ;
        return null;
    }

    /**
     * Each speed getter reads its SecureDouble through its own PROPERTIES entry; index 1 is
     * chaseSpeed.
     */
    public final double getChaseSpeed2() {
        return this.chaseSpeedValue.getValue(PROPERTIES[1]);
    }

    public final double getNormalSpeed2() {
        return this.normalSpeedValue.getValue(PROPERTIES[0]);
    }

    public final double getSuspiciousSpeed2() {
        return this.suspiciousSpeedValue.getValue(PROPERTIES[2]);
    }

    /**
     * Finds the emitter that links hubId to spokeId, scanning only hubId's emitters; null when
     * hubId is unknown, spokeId is not a known room, or nothing matches.
     */
    public final Emitter findDoorBetween(String hubId, String spokeId) {
        Room room = (Room) this.world.rooms.get(hubId);
        if (room == null) return null;
        if (!this.world.rooms.containsKey(spokeId)) return null;
        
        ArrayList emitters = room.emitters;
        for (int i = 0, len = emitters.size(); i < len; i++) {
            Emitter em = (Emitter) emitters.get(i);
            // A door must name both rooms, in either order.
            if (em.animated) {
                if (Intrinsics.areEqual(em.colorHex, hubId) && Intrinsics.areEqual(em.animation, spokeId)) return em;
                if (Intrinsics.areEqual(em.animation, hubId) && Intrinsics.areEqual(em.colorHex, spokeId)) return em;
            } else if (em.physics != null) {
                // A staircase matches when spokeId is at either end; hubId is only used to choose
                // whose emitters are scanned.
                if (Intrinsics.areEqual(spokeId, (String) em.physics.toPoint.first) || Intrinsics.areEqual(spokeId, (String) em.physics.fromPoint.first)) return em;
            }
        }
        return null;
    }

    /**
     * Ignored while stunned. A sound heard during an earlier sound investigation keeps the running
     * listen pause instead of restarting it, but still retargets the route.
     */
    public final void hearSound(double x, double y, double z, String roomId) {
        if (Intrinsics.areEqual(this.state, "STUNNED")) return;
        if (!Intrinsics.areEqual(this.state, "INVESTIGATING_SOUND")) {
            this.soundInvestigateTimer = this.listenDelayValue.getValue(PROPERTIES[9]);
            this.listenDone = this.listenDelayValue.getValue(PROPERTIES[9]) <= 0.0;
        }
        this.state = "INVESTIGATING_SOUND";
        setSpeed(getSuspiciousSpeed2());
        this.lastSoundPos = new PositionedValue(x, y, z, roomId);
        // When the sound is in the current room the route is empty, so the next update moves
        // straight to SEARCHING with the sound position as a search spot.
        this.path = findRoute(this.currentRoomId, roomId);
        // Old search spots, hiding spot and waypoints are dropped so the walk toward the sound
        // starts fresh.
        this.searchSpots = new ArrayList();
        this.lastHidingSpot = null;
        this.waypoints = new ArrayList();
    }

    /**
     * Returns true once within 0.5 of the target and otherwise moves one step of speed * dt along
     * the straight line, halved while sneaking. Example: speed 3, dt 0.1, offset (3,4): distance
     * 5, so the guard moves by (0.18, 0.24). The step is not clamped to the remaining distance.
     */
    public final boolean stepToward(double targetX, double targetY, double dt) {
        double dx = targetX - this.posX;
        double dy = targetY - this.posY;
        double distance = Math.sqrt((dx * dx) + (dy * dy));
        double step = this.speedValue.getValue(PROPERTIES[6]);
        if (this.sneakTimer > 0.0) {
            step *= 0.5;
        }
        if (distance > 0.5) {
            this.posX += (dx / distance) * step * dt;
            this.posY += (dy / distance) * step * dt;
            return false;
        }
        return true;
    }

    // Rooms visited in the last 30 seconds get a much lower base weight
    public final String pickWeightedRoom(ArrayList candidates) {
        // Each candidate's weight is max(0, penalty + room.weight), where the penalty is 0.1 or
        // 1.0; every candidate must be a key of world.rooms or the lookup fails.
        if (candidates.isEmpty()) return null;
        double now = ((Number) this.clock.a()).doubleValue();
        ArrayList weights = new ArrayList(d.h_2.I(candidates, 10));
        for (int i = 0, len = candidates.size(); i < len; i++) {
            String candidateId = (String) candidates.get(i);
            Double last = (Double) this.heatByRoom.get(candidateId);
            double penalty = (last != null && now - last.doubleValue() < 30.0) ? 0.1 : 1.0;
            Room room = (Room) this.world.rooms.get(candidateId);
            // Example: room A visited 10 s ago with weight 0 and room B never visited with weight
            // 2 give weights 0.1 and 3.0, total 3.1.
            weights.add(Double.valueOf(Math.max(0.0, penalty + room.weight)));
        }
        double total = 0.0;
        for (int i = 0, len = weights.size(); i < len; i++) {
            total += ((Number) weights.get(i)).doubleValue();
        }
        // With every weight at zero the roll can't choose, so d.f_2.X with rng picks from
        // candidates instead.
        if (total <= 0.0) {
            return (String) d.f_2.X(candidates, this.rng);
        }
        // The roll is spent against the weights in list order. With the example above and a roll
        // of 2.0: 2.0 - 0.1 = 1.9, then 1.9 - 3.0 = -1.1 < 0, so B is returned.
        double roll = this.rng.nextDouble() * total;
        for (int i = 0, len = candidates.size(); i < len; i++) {
            roll -= ((Number) weights.get(i)).doubleValue();
            if (roll < 0.0) {
                return (String) candidates.get(i);
            }
        }
        // Used only if floating-point rounding leaves the roll at or above zero after the last
        // weight.
        return (String) d.f_2.U(candidates);
    }

    /**
     * The midpoint of the room's x and y bounds; roomId must be in world.rooms, which findRoute
     * checks before calling.
     */
    public final double[] getRoomCenter(String roomId) {
        Room room = (Room) this.world.rooms.get(roomId);
        return new double[]{(room.minX + room.maxX) / 2, (room.minY + room.maxY) / 2};
    }

    public final void setDifficulty(String difficulty) {
        // The case constants are matched against difficulty.hashCode() and each case confirms with
        // equals, so an unrelated string with the same hash changes nothing.
        switch (difficulty.hashCode()) {
            case 3105794:
                if (difficulty.equals("easy")) {
                    this.normalSpeedValue.setValue(PROPERTIES[0], 2.5);
                    this.chaseSpeedValue.setValue(PROPERTIES[1], 3.0);
                    this.suspiciousSpeedValue.setValue(PROPERTIES[2], 5.5);
                    this.stunDurationValue.setValue(PROPERTIES[3], 20.0);
                    this.minWait = 15.0;
                    this.maxWait = 18.0;
                    this.visionRangeValue.setValue(PROPERTIES[4], 18.0);
                    this.loseTrackRangeValue.setValue(PROPERTIES[5], 24.0);
                    this.heatThresholdValue.setValue(PROPERTIES[7], 50.0);
                    this.heatDecayValue.setValue(PROPERTIES[8], 1.0);
                    this.listenDelayValue.setValue(PROPERTIES[9], 3.0);
                }
                break;
            case -1039745817:
                if (difficulty.equals("normal")) {
                    this.normalSpeedValue.setValue(PROPERTIES[0], 2.7);
                    this.chaseSpeedValue.setValue(PROPERTIES[1], 3.5);
                    this.suspiciousSpeedValue.setValue(PROPERTIES[2], 7.0);
                    this.stunDurationValue.setValue(PROPERTIES[3], 14.0);
                    this.minWait = 13.0;
                    this.maxWait = 16.0;
                    this.visionRangeValue.setValue(PROPERTIES[4], 22.0);
                    this.loseTrackRangeValue.setValue(PROPERTIES[5], 26.0);
                    this.heatThresholdValue.setValue(PROPERTIES[7], 38.0);
                    this.heatDecayValue.setValue(PROPERTIES[8], 0.5);
                    this.listenDelayValue.setValue(PROPERTIES[9], 2.3);
                }
                break;
            case 3195115:
                if (difficulty.equals("hard")) {
                    this.normalSpeedValue.setValue(PROPERTIES[0], 3.5);
                    this.chaseSpeedValue.setValue(PROPERTIES[1], 4.0);
                    this.suspiciousSpeedValue.setValue(PROPERTIES[2], 8.5);
                    this.stunDurationValue.setValue(PROPERTIES[3], 10.0);
                    this.minWait = 8.0;
                    this.maxWait = 15.0;
                    this.visionRangeValue.setValue(PROPERTIES[4], 26.0);
                    this.loseTrackRangeValue.setValue(PROPERTIES[5], 30.0);
                    this.heatThresholdValue.setValue(PROPERTIES[7], 29.0);
                    this.heatDecayValue.setValue(PROPERTIES[8], 0.25);
                    this.listenDelayValue.setValue(PROPERTIES[9], 2.0);
                }
                break;
            default:
                break;
        }
        // Guards in CHASING, HUNTING or CLIMBING_STAIRS keep their current speed; a climb that
        // began while chasing relies on that speed still matching the chase speed when it ends.
        if (!d.g_2.D(new String[]{"CHASING", "HUNTING", "CLIMBING_STAIRS"}).contains(this.state)) {
            setSpeed(getNormalSpeed2());
        }
    }

    /**
     * The only writer of speedValue after construction.
     */
    public final void setSpeed(double value) {
        this.speedValue.setValue(PROPERTIES[6], value);
    }

    public final List update(Player player, ArrayList liveEmitters, double dt) {
        String newRoom;
        Emitter intersection;
        // The room bounds get 1.5 units of slack on x and y but none on z, so a guard standing
        // just inside a doorway still counts as in its room.
        Room room = (Room) this.world.rooms.get(this.currentRoomId);
        boolean inBounds = false;
        if (room != null && this.posX >= room.minX - 1.5 && this.posX <= room.maxX + 1.5 
            && this.posY >= room.minY - 1.5 && this.posY <= room.maxY + 1.5 
            && this.posZ >= room.minZ && this.posZ <= room.maxZ) {
            inBounds = true;
        }
        
        if (!inBounds) {
            // Outside the current room, the room d.f_2.P gives for path is tried first with exact
            // bounds, then world.findRoomAt; when neither finds a room, currentRoomId is left as
            // it was.
            String pathId = (String) d.f_2.P(this.path);
            Room pathRoom = (pathId != null) ? (Room) this.world.rooms.get(pathId) : null;
            if (pathRoom != null && this.posX >= pathRoom.minX && this.posX <= pathRoom.maxX 
                && this.posY >= pathRoom.minY && this.posY <= pathRoom.maxY 
                && this.posZ >= pathRoom.minZ && this.posZ <= pathRoom.maxZ) {
                newRoom = pathRoom.id;
            } else {
                newRoom = null;
            }
            
            if (newRoom == null) {
                Room found = this.world.findRoomAt(this.posX, this.posY, this.posZ);
                newRoom = found != null ? found.id : null;
            }
            if (newRoom != null && !newRoom.equals(this.currentRoomId)) {
                this.currentRoomId = newRoom;
            }
        }
        
        ArrayList events = new ArrayList<>();
        
        // Scans for a room whose weight is above heatThreshold. maxHeat starts at the threshold
        // and rises with each pick, so the highest qualifying weight wins; example: threshold 15
        // and weights 20 and 30 pick the 30 room. A room equal to what d.f_2.U gives for a
        // non-empty path is passed over.
        if (Intrinsics.areEqual(this.state, "PATROLLING") || Intrinsics.areEqual(this.state, "MOVING_ON_PATROL")) {
            double maxHeat = this.heatThresholdValue.getValue(PROPERTIES[7]);
            String hotRoom = null;
            for (Object entry : this.world.rooms.entrySet()) {
                Map.Entry e = (Map.Entry) entry;
                if (((Room) e.getValue()).weight > maxHeat) {
                    if (this.path.isEmpty() || !Intrinsics.areEqual((String) e.getKey(), d.f_2.U(this.path))) {
                        maxHeat = ((Room) e.getValue()).weight;
                        hotRoom = (String) e.getKey();
                    }
                }
            }
            
            if (hotRoom != null) {
                this.soundInvestigateTimer = this.listenDelayValue.getValue(PROPERTIES[9]);
                this.listenDone = this.listenDelayValue.getValue(PROPERTIES[9]) <= 0.0;
                this.state = "INVESTIGATING_SOUND";
                setSpeed(getSuspiciousSpeed2());
                // lastSoundPos is cleared so the walk heads for the door of each next room rather
                // than a sound spot, and searchSpots are kept as they are.
                this.lastSoundPos = null;
                this.path = findRoute(this.currentRoomId, hotRoom);
                this.waypoints = new ArrayList();
            }
        }
        
        if (this.trapCooldown > 0.0) this.trapCooldown -= dt;
        
        // Read after the hot-room check, so a guard that just switched to INVESTIGATING_SOUND is
        // no longer counted as patrolling.
        boolean isPatrolling = Intrinsics.areEqual(this.state, "PATROLLING") || Intrinsics.areEqual(this.state, "MOVING_ON_PATROL");
        Double currentHeat = getRoomHeat(this.currentRoomId);
        
        // After patrolling at one level for 18 seconds, move on to a room at another level
        if (isPatrolling && Intrinsics.areEqual(currentHeat, this.lastPatrolHeat)) {
            // Example: at dt 0.1 the timer reaches 18 after 180 patrolling ticks on one level.
            this.suspicionTimer += dt;
            if (this.suspicionTimer >= 18.0) {
                boolean needReroute = true;
                // A guard already moving to a room on another level keeps its route; only one
                // heading to the same level is rerouted.
                if (Intrinsics.areEqual(this.state, "MOVING_ON_PATROL")) {
                    Double pathHeat = getRoomHeat((String) (this.path.isEmpty() ? null : this.path.get(this.path.size() - 1)));
                    if (!Intrinsics.areEqual(pathHeat, currentHeat)) needReroute = false;
                }
                
                if (needReroute) {
                    ArrayList otherRooms = new ArrayList();
                    for (Object element : this.world.rooms.keySet()) {
                        if (!Intrinsics.areEqual(getRoomHeat((String) element), currentHeat)) {
                            otherRooms.add(element);
                        }
                    }
                    String target = pickWeightedRoom(otherRooms);
                    // suspicionTimer is reset only when a route is found, so a failed pick is
                    // retried on the next tick.
                    if (target != null) {
                        ArrayList route = findRoute(currentRoomId, target);
                        if (!route.isEmpty()) {
                            path = route;
                            state = "MOVING_ON_PATROL";
                            setSpeed(getNormalSpeed2());
                            waypoints = new ArrayList();
                            patrolTimer = NullCheckKt.applyLinear(rng, maxWait - minWait, minWait);
                            suspicionTimer = 0.0;
                        }
                    }
                }
            }
        } else {
            // Leaving patrol or changing level records the new level and restarts the count, so
            // the first tick on a new floor never triggers a reroute.
            lastPatrolHeat = currentHeat;
            suspicionTimer = 0.0;
        }
        
        if (doorCloseTimer > 0.0) {
            doorCloseTimer -= dt;
            if (doorCloseTimer <= 0.0) {
                String dId = doorToClose;
                if (dId != null) {
                    Emitter door = world.getObjectById(dId);
                    // FORCE_OPEN_DOOR is only sent for a door whose muted flag is false, so
                    // CLOSE_DOOR_BEHIND follows only if that flag is set three seconds later and
                    // the guard is not chasing or hunting.
                    if (door != null && door.muted && !Intrinsics.areEqual(state, "CHASING") && !Intrinsics.areEqual(state, "HUNTING")) {
                        events.add(new TypedData("CLOSE_DOOR_BEHIND", door.emitterId, null, null, 12));
                    }
                    // The pending door is forgotten whether or not the close event was sent.
                    doorToClose = null;
                }
            }
        }
        
        if (this.sneakTimer > 0.0) this.sneakTimer -= dt;
        
        // A stunned guard does nothing else this tick: no sight check, no movement and no speech.
        if (Intrinsics.areEqual(this.state, "STUNNED")) {
            this.stunTimer -= dt;
            if (this.stunTimer <= 0.0) {
                this.state = "PATROLLING";
                setSpeed(getNormalSpeed2());
                this.sawPlayerLine = false;
            }
            return events;
        }
        
        if (!Intrinsics.areEqual(this.state, "CHASING")) {
            this.idleSayTimer -= dt;
            if (this.idleSayTimer <= 0.0) {
                // The next line is due 15 to 20 seconds later.
                this.idleSayTimer = rng.nextDouble() * 5.0 + 15.0;
                List lines = d.g_2.D(new String[]{"SAY_LINE_V1", "SAY_LINE_V2", "SAY_LINE_V4", "SAY_LINE_V5"});
                String line = (String) d.f_2.X(lines, rng);
                events.add(new TypedData(line, null, null, null, 14));
            }
        }
        
        Room currentRoom = (Room) this.world.rooms.get(this.currentRoomId);
        ArrayList roomEmitters = currentRoom != null ? (ArrayList) currentRoom.emitters : null;
        if (roomEmitters == null) roomEmitters = new ArrayList();
        
        // A sighting switches any non-stunned state to CHASING, including SEARCHING and
        // CLIMBING_STAIRS.
        if (canSeePlayer(player, this.visionRangeValue.getValue(PROPERTIES[4]))) {
            double distSq = ((this.posX - player.getX()) * (this.posX - player.getX())) + ((this.posY - player.getY()) * (this.posY - player.getY()));
            double distance = Math.sqrt(distSq);
            if (distance < 1.5) {
                // A catch ends the tick at once; the events collected so far are not returned,
                // only the CAUGHT event passed to P.m_2.q.
                return P.m_2.q(new TypedData("CAUGHT", null, null, null, 14));
            }
            if (!Intrinsics.areEqual(this.state, "CHASING")) {
                this.state = "CHASING";
                setSpeed(getChaseSpeed2());
                events.add(new TypedData("PLAYER_SPOTTED", null, null, null, 14));
                // Chasing steers straight at the player, so room routes, search spots and
                // waypoints are cleared.
                this.path = new ArrayList();
                this.searchSpots = new ArrayList();
                this.waypoints = new ArrayList();
            }
            if (!this.sawPlayerLine) {
                events.add(new TypedData("SAW_PLAYER_LINE", null, null, null, 14));
                this.sawPlayerLine = true;
            }
        }
        
        if (Intrinsics.areEqual(this.state, "CHASING")) {
            // Still in sight within the wider loseTrackRange, the guard steps straight toward the
            // player, ignoring the room grid.
            if (canSeePlayer(player, this.loseTrackRangeValue.getValue(PROPERTIES[5]))) {
                this.waypoints = new ArrayList();
                stepToward(player.getX(), player.getY(), dt);
                return events;
            }
            
            // The player's position at the moment sight is lost becomes both the hunt target and
            // the spot a later trap may use.
            PositionedValue lastKnown = new PositionedValue(player.getX(), player.getY(), player.getZ(), player.roomId);
            this.lastKnownPlayerPos = lastKnown;
            this.playerPosSnapshot = lastKnown;
            
            // Staircase the player was last seen on, if any
            intersection = null;
            Room pRoom = (Room) this.world.rooms.get(player.roomId);
            if (pRoom != null) {
                ArrayList elements = pRoom.emitters;
                for (int i = 0, len = elements.size(); i < len; i++) {
                    Emitter it = (Emitter) elements.get(i);
                    if (it.physics == null) continue;
                    double halfW = it.physics.width / 2.0;
                    double halfH = it.physics.depth / 2.0;
                    // A staircase's footprint is width by depth centered on the emitter; the first
                    // one containing the last known x and y is taken.
                    if (lastKnown.x >= it.x - halfW && lastKnown.x <= it.x + halfW &&
                        lastKnown.y >= it.y - halfH && lastKnown.y <= it.y + halfH) {
                        intersection = it;
                        break;
                    }
                }
            }
            
            String targetRoom = (String) lastKnown.first;
            if (intersection != null) {
                SceneBounds bounds = intersection.physics;
                double mid = (bounds.minZ + bounds.maxZ) / 2.0;
                // Which end room to chase into follows the player's height against the staircase's
                // mid-height. Example: minZ 0 and maxZ 10 give mid 5, so a player at z 7 is
                // followed to toPoint's room and one at z 3 to fromPoint's room.
                targetRoom = lastKnown.z > mid ? (String) bounds.toPoint.first : (String) bounds.fromPoint.first;
                this.state = "MOVING_ON_PATROL";
                // MOVING_ON_PATROL at chase speed lets the stair climb at the end of this route
                // resume CHASING through the speed check there.
                setSpeed(getChaseSpeed2());
            } else {
                this.state = "HUNTING";
                setSpeed(getSuspiciousSpeed2());
            }
            // An empty route, for a player lost in the guard's own room, sends HUNTING straight to
            // SEARCHING and MOVING_ON_PATROL back to PATROLLING on the next tick.
            this.path = findRoute(this.currentRoomId, targetRoom);
            this.sawPlayerLine = false;
            this.waypoints = new ArrayList();
            return events;
        }
        
        if (Intrinsics.areEqual(this.state, "CLIMBING_STAIRS")) {
            Emitter target = this.stairsTarget;
            // A climb without a target falls back to PATROLLING without changing speed.
            if (target == null) {
                this.state = "PATROLLING";
                return events;
            }
            // The climb moves only posZ, at the current speed, toward stairsTargetY. Example:
            // speed 3, dt 0.5, from z 0 to 10 takes seven ticks, passing 10 on the last one.
            int dir = (this.stairsTargetY > this.posZ) ? 1 : -1;
            double speed = this.speedValue.getValue(PROPERTIES[6]);
            if (this.sneakTimer > 0.0) speed *= 0.5;
            this.posZ += dir * speed * dt;
            if ((dir == 1 && this.posZ >= this.stairsTargetY) || (dir == -1 && this.posZ <= this.stairsTargetY)) {
                SceneBounds tgtBounds = target.physics;
                // On arrival the guard snaps to the staircase end it was heading for: toPoint
                // going up, fromPoint going down.
                PositionedValue finalPos = (dir == 1) ? tgtBounds.toPoint : tgtBounds.fromPoint;
                this.currentRoomId = (String) finalPos.first;
                this.posX = finalPos.x;
                this.posY = finalPos.y;
                this.posZ = finalPos.z;
                this.stairsTarget = null;
                String previousState = this.stateBeforeStairs;
                this.stateBeforeStairs = null;
                String nextState = "PATROLLING";
                // Chase speed means the climb began during a chase, so the chase resumes;
                // otherwise, when d.f_2.L holds for investigationStates and previousState, the
                // earlier state comes back with fresh waypoints, and failing both the guard
                // patrols.
                if (this.speedValue.getValue(PROPERTIES[6]).doubleValue() == getChaseSpeed2()) {
                    nextState = "CHASING";
                } else if (d.f_2.L(investigationStates, previousState)) {
                    this.waypoints = new ArrayList();
                    nextState = previousState;
                }
                this.state = nextState;
            }
            return events;
        }
        
        if (Intrinsics.areEqual(this.state, "HUNTING") 
            || Intrinsics.areEqual(this.state, "INVESTIGATING_SOUND") 
            || Intrinsics.areEqual(this.state, "MOVING_ON_PATROL") 
            || Intrinsics.areEqual(this.state, "INVESTIGATING_CHANGE")) {
            // During the listen pause the guard stands still; the line is spoken on the first
            // paused tick only.
            if (Intrinsics.areEqual(this.state, "INVESTIGATING_SOUND") && this.soundInvestigateTimer > 0.0) {
                this.soundInvestigateTimer -= dt;
                if (!this.listenDone) {
                    this.listenDone = true;
                    List listenLines = d.g_2.D(new String[]{"SAY_LINE_V1", "SAY_LINE_V2", "SAY_LINE_V4", "SAY_LINE_V5"});
                    String listenLine = (String) d.f_2.X(listenLines, rng);
                    events.add(new TypedData(listenLine, null, null, null, 14));
                }
                return events;
            }
            
            if (!this.waypoints.isEmpty()) {
                double[] wp = (double[]) this.waypoints.get(0);
                if (stepToward(wp[0], wp[1], dt)) {
                    this.waypoints.remove(0);
                }
                // Once the waypoints to a door run out the guard crosses it: a staircase starts a
                // climb, and a plain door moves the guard into the next room at once.
                if (this.waypoints.isEmpty() && !this.path.isEmpty()) {
                    String nextId = (String) this.path.get(0);
                    Emitter door = findDoorBetween(this.currentRoomId, nextId);
                    if (door != null) {
                        SceneBounds gbDoor = door.physics;
                        if (gbDoor != null) {
                            this.stateBeforeStairs = this.state;
                            this.state = "CLIMBING_STAIRS";
                            this.stairsTarget = door;
                            // The room id removed here decides the climb direction: heading into
                            // toPoint's room climbs to maxZ, otherwise down to minZ.
                            this.stairsTargetY = Intrinsics.areEqual((String) this.path.remove(0), (String) gbDoor.toPoint.first) ? gbDoor.maxZ : gbDoor.minZ;
                            this.posX = door.x;
                            this.posY = door.y;
                            return events;
                        }
                        // The room changes before the arrival door is looked up by the id "door_"
                        // + priority + "_" + room; if none exists the guard keeps its position.
                        this.currentRoomId = (String) this.path.remove(0);
                        Emitter arrivalDoor = this.world.getObjectById("door_" + door.priority + "_" + this.currentRoomId);
                        if (arrivalDoor != null) {
                            this.posX = arrivalDoor.x;
                            this.posY = arrivalDoor.y;
                            return events;
                        }
                    }
                }
                return events;
            }
            
            if (this.path.isEmpty()) {
                // An empty route ends travel: MOVING_ON_PATROL returns to patrol, while the three
                // investigating states search the room they reached.
                if (!Intrinsics.areEqual(this.state, "HUNTING") && !Intrinsics.areEqual(this.state, "INVESTIGATING_SOUND") && !Intrinsics.areEqual(this.state, "INVESTIGATING_CHANGE")) {
                    this.state = "PATROLLING";
                    setSpeed(getNormalSpeed2());
                } else {
                    this.state = "SEARCHING";
                    String localRoomId = this.currentRoomId;
                    // The spot list is rebuilt here from the room's contents, replacing any spot
                    // set when the investigation began.
                    this.searchSpots = new ArrayList();
                    Room room2 = (Room) this.world.rooms.get(localRoomId);
                    if (room2 != null) {
                        if (this.lastSoundPos != null && Intrinsics.areEqual((String) this.lastSoundPos.first, localRoomId)) {
                            this.searchSpots.add(new double[]{this.lastSoundPos.x, this.lastSoundPos.y, this.lastSoundPos.z});
                        }
                        if (this.lastHidingSpot != null && Intrinsics.areEqual(this.lastHidingSpot.roomId, localRoomId)) {
                            this.searchSpots.add(new double[]{this.lastHidingSpot.x, this.lastHidingSpot.y, this.lastHidingSpot.z});
                        }
                        ArrayList emList = room2.emitters;
                        for (int i = 0, len = emList.size(); i < len; i++) {
                            Emitter it = (Emitter) emList.get(i);
                            // Lit emitters and those whose nameKey contains "closet" or "fridge",
                            // matched case-sensitively, become search spots.
                            if (it.lit || StringsKt.contains(it.nameKey, "closet", false) || StringsKt.contains(it.nameKey, "fridge", false)) {
                                this.searchSpots.add(new double[]{it.x, it.y, it.z});
                            }
                        }
                        d.f_2.Y(this.searchSpots, rng);
                        if (this.searchSpots.isEmpty()) {
                            // With nothing to search, 2 or 3 random points 2 units inside the
                            // walls are tried, each with up to 10 draws, and a point is kept only
                            // when findGridPath reaches it.
                            int count = rng.nextInt(2, 4);
                            for (int i = 0; i < count; i++) {
                                for (int attempt = 0; attempt < 10; attempt++) {
                                    double randX = NullCheckKt.applyLinear(rng, (room2.maxX - 2) - (room2.minX + 2), room2.minX + 2);
                                    double randY = NullCheckKt.applyLinear(rng, (room2.maxY - 2) - (room2.minY + 2), room2.minY + 2);
                                    if (!findGridPath(this.posX, this.posY, randX, randY, this.currentRoomId).isEmpty()) {
                                        this.searchSpots.add(new double[]{randX, randY, this.posZ});
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                this.lastSoundPos = null;
                // The search start time feeds the 30-second recent-visit penalty in
                // pickWeightedRoom.
                heatByRoom.put(this.currentRoomId, clock.a());
                return events;
            }
            
            String nextRoomId = (String) this.path.get(0);
            Emitter doorToEnter = findDoorBetween(this.currentRoomId, nextRoomId);
            // No door or staircase links to the next room, so the route is abandoned and the guard
            // patrols, keeping its current speed.
            if (doorToEnter == null) {
                this.path = new ArrayList();
                this.waypoints = new ArrayList();
                this.state = "PATROLLING";
                return events;
            }
            
            double tx = doorToEnter.x;
            double ty = doorToEnter.y;
            
            // Steer for the sound or last-known spot once the next room is the one holding it.
            if (Intrinsics.areEqual(this.state, "INVESTIGATING_SOUND") && this.lastSoundPos != null && Intrinsics.areEqual(nextRoomId, (String) this.lastSoundPos.first)) {
                tx = this.lastSoundPos.x;
                ty = this.lastSoundPos.y;
            } else if (Intrinsics.areEqual(this.state, "HUNTING") && this.lastKnownPlayerPos != null && Intrinsics.areEqual(nextRoomId, (String) this.lastKnownPlayerPos.first)) {
                tx = this.lastKnownPlayerPos.x;
                ty = this.lastKnownPlayerPos.y;
            }
            
            // findGridPath uses the current room's grid, so a target outside it gives an empty
            // list and the single door waypoint below is used instead.
            this.waypoints = findGridPath(this.posX, this.posY, tx, ty, this.currentRoomId);
            if (this.waypoints.isEmpty()) {
                this.waypoints = d.g_2.B(new double[][]{{doorToEnter.x, doorToEnter.y}});
            }
            
            // Only a closed, unlocked door, one whose muted and locked flags are both false, is
            // forced open; the close check in this method then runs three seconds later.
            if (doorToEnter.animated && !doorToEnter.muted && !doorToEnter.locked) {
                events.add(new TypedData("FORCE_OPEN_DOOR", doorToEnter.emitterId, null, null, 12));
                this.doorToClose = doorToEnter.emitterId;
                this.doorCloseTimer = 3.0;
            }
            return events;
        }
        
        if (Intrinsics.areEqual(this.state, "SEARCHING")) {
            // A finished search zeroes the room's weight, so it no longer counts as hot and weighs
            // less in pickWeightedRoom.
            if (this.searchSpots.isEmpty()) {
                Room clearRoom = (Room) this.world.rooms.get(this.currentRoomId);
                if (clearRoom != null) clearRoom.weight = 0.0;
                this.lastHidingSpot = null;
                this.state = "PATROLLING";
                setSpeed(getNormalSpeed2());
                return events;
            }
            
            double[] current = (double[]) this.searchSpots.get(0);
            // The pause sits before any movement, so the guard waits at a spot it reached before
            // heading to the next one.
            if (this.searchPauseTimer > 0.0) {
                this.searchPauseTimer -= dt;
                return events;
            }
            if (this.waypoints.isEmpty()) {
                // An unreachable spot, or one in the guard's own cell, leaves the waypoints empty,
                // which is handled as arriving at it.
                this.waypoints = findGridPath(this.posX, this.posY, current[0], current[1], this.currentRoomId);
            }
            if (!this.waypoints.isEmpty()) {
                double[] wp = (double[]) this.waypoints.get(0);
                if (stepToward(wp[0], wp[1], dt)) this.waypoints.remove(0);
            }
            if (this.waypoints.isEmpty()) {
                Emitter hiding = this.lastHidingSpot;
                if (Intrinsics.areEqual(player.state, "HIDDEN") && hiding != null) {
                    // The hiding spot is a box of scale by range around its center; the player is
                    // caught if the guard's nearest distance to it is under 2.5. Example: center
                    // (10,10), scale 4, range 2 and guard at (14,10) give closest point (12,10),
                    // distance 2, so CAUGHT.
                    double minX = hiding.x - hiding.scale / 2.0;
                    double maxX = hiding.x + hiding.scale / 2.0;
                    double closestX = Math.max(minX, Math.min(this.posX, maxX));
                    double minY = hiding.y - hiding.range / 2.0;
                    double maxY = hiding.y + hiding.range / 2.0;
                    double closestY = Math.max(minY, Math.min(this.posY, maxY));
                    double distSq = ((this.posX - closestX) * (this.posX - closestX)) + ((this.posY - closestY) * (this.posY - closestY));
                    if (Math.sqrt(distSq) < 2.5) {
                        return P.m_2.q(new TypedData("CAUGHT", null, null, null, 14));
                    }
                }
                this.searchSpots.remove(0);
                // A pause of 2 to 4 seconds follows each spot.
                this.searchPauseTimer = rng.nextDouble() * 2.0 + 2.0;
                this.waypoints = new ArrayList();
            }
            return events;
        }
        
        if (Intrinsics.areEqual(this.state, "PATROLLING")) {
            this.sawPlayerLine = false;
            TypedData action = null;
            
            if (this.trapCooldown <= 0.0) {
                // tryMotion stays true while no motion sensor was placed this tick, and it gates
                // the freeze-trap attempt, so at most one trap is placed per tick.
                boolean tryMotion = true;
                if (this.motionTrapsLeft > 0) {
                    PositionedValue lastSnap = this.playerPosSnapshot;
                    double spawnRoll = rng.nextDouble();
                    // With a 10% chance per tick a fixed spot is used: the first of trapSpots,
                    // after d.f_2.Y with rng, that has no motion sensor within 15 units.
                    if (spawnRoll < 0.1) {
                        ArrayList allSpots = this.trapSpots;
                        d.f_2.Y(allSpots, rng);
                        for (int i = 0, len = allSpots.size(); i < len; i++) {
                            double[] cSpot = (double[]) allSpots.get(i);
                            if (!hasTrapNear(cSpot[0], cSpot[1], "motion_sensor", liveEmitters)) {
                                tryMotion = false;
                                this.motionTrapsLeft--;
                                this.trapCooldown = 45.0;
                                this.playerPosSnapshot = null;
                                // Arrays.copyOf gives the event its own array, separate from the
                                // stored trap spot.
                                action = new TypedData("PLACE_TRAP", null, "motion_sensor", Arrays.copyOf(cSpot, cSpot.length), 2);
                                break;
                            }
                        }
                    } else if (lastSnap != null) {
                        // Otherwise the sensor goes where the last chase lost the player, if no
                        // sensor is already within 15 units.
                        if (!hasTrapNear(lastSnap.x, lastSnap.y, "motion_sensor", liveEmitters)) {
                            tryMotion = false;
                            this.motionTrapsLeft--;
                            this.trapCooldown = 45.0;
                            this.playerPosSnapshot = null;
                            action = new TypedData("PLACE_TRAP", null, "motion_sensor", new double[]{lastSnap.x, lastSnap.y, lastSnap.z}, 2);
                        }
                    }
                }
                
                if (tryMotion) {
                    PositionedValue currentSnap = this.playerPosSnapshot;
                    // A freeze trap needs a recorded lost-player position; its room comes from
                    // that position, or the current room when none is stored.
                    if (this.freezeTrapsLeft > 0 && currentSnap != null) {
                        String freezeRoomId = (String) currentSnap.first;
                        if (freezeRoomId == null) freezeRoomId = this.currentRoomId;
                        Room freezeRoom = (Room) this.world.rooms.get(freezeRoomId);
                        if (freezeRoom != null) {
                            double fx = 0.0;
                            double fy = 0.0;
                            boolean validSpot = true;
                            
                            // Up to twenty samples are drawn; the first clear one is kept
                            for (int attempt = 0; attempt < 20; attempt++) {
                                fx = NullCheckKt.applyLinear(rng, (freezeRoom.maxX - 2) - (freezeRoom.minX + 2), freezeRoom.minX + 2);
                                fy = NullCheckKt.applyLinear(rng, (freezeRoom.maxY - 2) - (freezeRoom.minY + 2), freezeRoom.minY + 2);
                                boolean overlap = false;
                                ArrayList localRoomEmitters = freezeRoom.emitters;
                                for (int k = 0, m = localRoomEmitters.size(); k < m; k++) {
                                    Emitter spElem = (Emitter) localRoomEmitters.get(k);
                                    double distSq = ((fx - spElem.x) * (fx - spElem.x)) + ((fy - spElem.y) * (fy - spElem.y));
                                    if (Math.sqrt(distSq) < 4.0) {
                                        overlap = true;
                                        break;
                                    }
                                }
                                // If all twenty samples fall within 4 units of an emitter,
                                // validSpot stays false and no freeze trap is placed this tick.
                                validSpot = !overlap;
                                if (validSpot) break;
                            }
                            if (validSpot && !hasTrapNear(fx, fy, "freeze_trap", liveEmitters) && freezeRoomId != null) {
                                Room cleanDestRoom = (Room) this.world.rooms.get(freezeRoomId);
                                if (cleanDestRoom != null) {
                                    ArrayList destEmitters = cleanDestRoom.emitters;
                                    boolean blocked = false;
                                    for (int k = 0, m = destEmitters.size(); k < m; k++) {
                                        Emitter nearEm = (Emitter) destEmitters.get(k);
                                        // Doors and staircases, the emitters that are animated or
                                        // have physics, must also be at least 10 units away.
                                        if (!nearEm.animated && nearEm.physics == null) continue;
                                        if (Math.sqrt(((fx - nearEm.x) * (fx - nearEm.x)) + ((fy - nearEm.y) * (fy - nearEm.y))) < 10.0) {
                                            blocked = true;
                                            break;
                                        }
                                    }
                                    if (!blocked) {
                                        this.freezeTrapsLeft--;
                                        this.trapCooldown = 60.0;
                                        this.playerPosSnapshot = null;
                                        // The trap takes its height from the lost-player position.
                                        action = new TypedData("PLACE_TRAP", null, "freeze_trap", new double[]{fx, fy, currentSnap.z}, 2);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            
            if (action != null) {
                events.add(action);
            }
            
            for (int i = 0, len = roomEmitters.size(); i < len; i++) {
                Emitter m = (Emitter) roomEmitters.get(i);
                Flags snap = (Flags) this.doorStates.get(m.emitterId);
                if (snap != null && m.animated) {
                    boolean isActive = m.muted;
                    // The snapshot is updated at once, so each change of a door's flag starts only
                    // one investigation.
                    if (snap.active != isActive) {
                        snap.active = isActive;
                        if (!Intrinsics.areEqual(this.state, "CHASING") && !Intrinsics.areEqual(this.state, "HUNTING")) {
                            this.state = "INVESTIGATING_CHANGE";
                            setSpeed(getSuspiciousSpeed2());
                            this.path = findRoute(this.currentRoomId, m.roomId);
                            this.waypoints = new ArrayList();
                            this.searchSpots = d.g_2.B(new double[][]{{m.x, m.y, m.z}});
                            // Only the map-change event is returned, so a trap placed earlier this
                            // tick is not reported.
                            return P.m_2.q(new TypedData("INVESTIGATE_MAP_CHANGE", null, null, null, 14));
                        }
                    }
                }
            }
            
            // When the timer runs out a new pause is drawn and a weighted room other than the
            // current one is picked; an empty route leaves path empty and the guard patrolling.
            this.patrolTimer -= dt;
            if (this.patrolTimer <= 0.0) {
                this.patrolTimer = NullCheckKt.applyLinear(rng, this.maxWait - this.minWait, this.minWait);
                ArrayList otherRooms = new ArrayList();
                for (Object element : this.world.rooms.keySet()) {
                    if (!Intrinsics.areEqual((String) element, this.currentRoomId)) {
                        otherRooms.add(element);
                    }
                }
                String pickedRoom = pickWeightedRoom(otherRooms);
                if (pickedRoom != null) {
                    path = findRoute(currentRoomId, pickedRoom);
                    if (!path.isEmpty()) {
                        state = "MOVING_ON_PATROL";
                        setSpeed(getNormalSpeed2());
                        waypoints = new ArrayList();
                    }
                }
            }
            
            // With no waypoints the guard roams: first toward a reachable door with muted set in
            // this room, skipping the one waiting to be closed, then to one of up to 10 random
            // points 2 units inside the walls.
            if (this.waypoints.isEmpty()) {
                boolean foundDoorPath = false;
                for (int i = 0, len = liveEmitters.size(); i < len; i++) {
                    Emitter l = (Emitter) liveEmitters.get(i);
                    if (Intrinsics.areEqual(l.roomId, this.currentRoomId) && l.animated && l.muted && !Intrinsics.areEqual(l.emitterId, this.doorToClose)) {
                        this.waypoints = findGridPath(this.posX, this.posY, l.x, l.y, this.currentRoomId);
                        if (!this.waypoints.isEmpty()) {
                            foundDoorPath = true;
                            break;
                        }
                    }
                }
                
                if (!foundDoorPath) {
                    Room localRoom = (Room) this.world.rooms.get(this.currentRoomId);
                    if (localRoom != null && localRoom.layout != null) {
                        for (int i = 0; i < 10; i++) {
                            double randX = NullCheckKt.applyLinear(rng, (localRoom.maxX - 2) - (localRoom.minX + 2), localRoom.minX + 2);
                            double randY = NullCheckKt.applyLinear(rng, (localRoom.maxY - 2) - (localRoom.minY + 2), localRoom.minY + 2);
                            ArrayList roamWaypoints = findGridPath(this.posX, this.posY, randX, randY, this.currentRoomId);
                            if (!roamWaypoints.isEmpty()) {
                                this.waypoints = roamWaypoints;
                                break;
                            }
                        }
                    }
                }
            }
            
            if (!this.waypoints.isEmpty()) {
                double[] wp = (double[]) this.waypoints.get(0);
                if (stepToward(wp[0], wp[1], dt)) {
                    this.waypoints.remove(0);
                }
            }
        }
        
        return events;
    }

    /**
     * True when any emitter whose onEnter equals enterId lies strictly within 15 units of (x, y),
     * height ignored; an empty list gives false.
     */
    public static final boolean hasTrapNear(double x, double y, String enterId, ArrayList elements) {
        for (int i = 0, len = elements.size(); i < len; i++) {
            Emitter it = (Emitter) elements.get(i);
            if (Intrinsics.areEqual(it.onEnter, enterId)) {
                double distSq = ((x - it.x) * (x - it.x)) + ((y - it.y) * (y - it.y));
                double distance = Math.sqrt(distSq);
                if (distance < 15.0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Places the guard in a random room, avoiding the excluded rooms and their neighbours, and
     * resets every piece of per-life state. The constructor calls it with a null fallback.
     */
    public static final void respawnInRandomRoom(GuardAgent guardAgent, String fallbackRoomId) {
        List protectedRooms = d.n_2.a_3;
        Iterator it = guardAgent.world.rooms.values().iterator();
        while (it.hasNext()) {
            Room room = (Room) it.next();
            d.l_2.K(room.emitters, new ConfigLambda(23));
        }

        // Rooms next to the excluded room are avoided as spawn points
        HashSet blocked = new HashSet();
        // candidates comes from d.f_2.W with the fallback id and d.n_2.a_3; each is blocked
        // together with every room one door or staircase away, and a null id is blocked without a
        // neighbour lookup.
        ArrayList candidates = d.f_2.W(P.m_2.q(fallbackRoomId), protectedRooms);
        for (int i = 0; i < candidates.size(); i++) {
            String roomId = (String) candidates.get(i);
            blocked.add(roomId);

            if (roomId != null) {
                Room room = (Room) guardAgent.world.rooms.get(roomId);
                if (room == null) continue;

                ArrayList emitters = room.emitters;
                for (int j = 0; j < emitters.size(); j++) {
                    Emitter emitter = (Emitter) emitters.get(j);
                    if (emitter.animated) {
                        blocked.add(Intrinsics.areEqual(emitter.colorHex, roomId) ? emitter.animation : emitter.colorHex);
                    } else {
                        SceneBounds physics = emitter.physics;
                        if (physics != null) {
                            blocked.add((String) physics.toPoint.first);
                            SceneBounds physics2 = emitter.physics;
                            blocked.add((String) physics2.fromPoint.first);
                        }
                    }
                }
            }
        }

        Iterable roomIds = guardAgent.world.rooms.keySet();
        
        ArrayList filtered = new ArrayList();
        for (Object elem : roomIds) {
            if (!blocked.contains((String) elem)) {
                filtered.add(elem);
            }
        }
        
        List filteredList = filtered;
        // If blocking leaves no room, any room except fallbackRoomId is allowed, and failing that
        // every room.
        if (filteredList.isEmpty()) {
            Iterable roomIds2 = guardAgent.world.rooms.keySet();
            ArrayList filtered2 = new ArrayList();
            for (Object elem : roomIds2) {
                if (!Intrinsics.areEqual((String) elem, fallbackRoomId)) {
                    filtered2.add(elem);
                }
            }
            filteredList = filtered2;
            if (filteredList.isEmpty()) {
                Set allKeys = guardAgent.world.rooms.keySet();
                filteredList = d.f_2.e0(allKeys);
            }
        }
        
        String spawnRoomId = (String) d.f_2.X(filteredList, guardAgent.rng);
        Room spawnRoomObj = (Room) guardAgent.world.rooms.get(spawnRoomId);

        // Spawn points keep 2 units from each wall; applyLinear gets the width less 4 and the wall
        // plus 2.
        guardAgent.posX = NullCheckKt.applyLinear(
            guardAgent.rng,
            (spawnRoomObj.maxX - 2) - (spawnRoomObj.minX + 2),
            spawnRoomObj.minX + 2
        );
        guardAgent.posY = NullCheckKt.applyLinear(
            guardAgent.rng,
            (spawnRoomObj.maxY - 2) - (spawnRoomObj.minY + 2),
            spawnRoomObj.minY + 2
        );
        // One unit above the floor, inside the room's z range while maxZ - minZ is above 1.
        guardAgent.posZ = spawnRoomObj.minZ + 1;
        guardAgent.state = "PATROLLING";
        guardAgent.currentRoomId = spawnRoomId;
        guardAgent.setSpeed(guardAgent.getNormalSpeed2());
        guardAgent.stunTimer = 0.0;
        guardAgent.sneakTimer = 0.0;
        guardAgent.path = new ArrayList();
        guardAgent.waypoints = new ArrayList();
        guardAgent.searchSpots = new ArrayList();
        guardAgent.patrolTimer = NullCheckKt.applyLinear(guardAgent.rng, guardAgent.maxWait - guardAgent.minWait, guardAgent.minWait);
        guardAgent.lastKnownPlayerPos = null;
        guardAgent.lastSoundPos = null;
        guardAgent.lastHidingSpot = null;
        guardAgent.sawPlayerLine = false;
        // Clearing visit times removes every recent-visit penalty for the new life.
        guardAgent.heatByRoom.clear();
        // The flags of every emitter in every room become the baseline that PATROLLING compares
        // muted against to notice door changes.
        guardAgent.doorStates = new HashMap();

        Iterable roomsCollection = guardAgent.world.rooms.values();
        Iterator iter = roomsCollection.iterator();
        while (iter.hasNext()) {
            Room roomObj = (Room) iter.next();
            Iterable emList = roomObj.emitters;
            Iterator emIter = emList.iterator();
            while (emIter.hasNext()) {
                Emitter emObj = (Emitter) emIter.next();
                guardAgent.doorStates.put(emObj.emitterId, new Flags(emObj.muted, emObj.enabled, emObj.locked));
            }
        }

        // Trap stocks and the first 15-second cooldown start over with each respawn.
        guardAgent.motionTrapsLeft = 5;
        guardAgent.freezeTrapsLeft = 5;
        guardAgent.playerPosSnapshot = null;
        guardAgent.trapCooldown = 15.0;
        guardAgent.doorToClose = null;
        guardAgent.doorCloseTimer = 0.0;
        guardAgent.stairsTarget = null;
        guardAgent.stairsTargetY = 0.0;
    }
}
