/*
 * Builds the game world from a JSON config: item types, weapon types, and rooms with their
 * interactable objects, which are kept both per room and in an id index. The constructor loads
 * items and weapons first and then calls loadRooms, because room objects resolve their contents
 * through name and would throw on item keys that are not yet registered. reset rebuilds only the
 * rooms and the objects from the same config, leaving item and weapon types in place.
 * populateSpawns fills the spawns list with an optional fixed attic spot and up to one randomly
 * placed fallen item per call.
 */
package app.strings

import app.account.NullCheckKt.applyLinear
import app.interaction.LangCatalog
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlin.math.sqrt
import kotlin.random.Random

class WorldState(
    val config: JsonObject
) {
    /**
     * Insertion-ordered maps keep config order when iterating over items, weapons and rooms.
     */
    val itemTypes: LinkedHashMap<String, ItemType> = LinkedHashMap()
    @JvmField val weaponTypes: LinkedHashMap<String, Metric> = LinkedHashMap()
    @JvmField val rooms: LinkedHashMap<String, Room> = LinkedHashMap()
    @JvmField val spawns: ArrayList<PriceInfo> = ArrayList()
    @JvmField val spawnThresholds: List<Cooldown> = listOf(Cooldown(61.0), Cooldown(63.0), Cooldown(65.0))
    /**
     * Index of every object loaded from the config or added through registerObject; it must be
     * kept in step with each room's emitters list.
     */
    val objectsById: HashMap<String, Emitter> = HashMap()

    init {
        // Missing items, name_key or key entries, or a non-object element, cause a crash at
        // construction.
        val items = getArray(config, "items")!!

        for (e in items) {
            val data = e as JsonObject

            val key = getString(data, "key")!!

            val nameKey = getString(data, "name_key")!!

            val it = ItemType(
                key = key,
                nameKey = nameKey,
                descriptionKey = getString(data, "description_key"),
                specialType = getString(data, "special_type"),
                soundPickup = getString(data, "sound_pickup"),
                soundDrop = getString(data, "sound_drop"),
                oneHanded = getBoolean(data, "one_handed", false)
            )

            itemTypes[key] = it
        }

        // Added after the config loop, so this entry replaces any config item that uses the same
        // key.
        itemTypes["VITALITY_POTION"] = ItemType(
            key = "VITALITY_POTION",
            nameKey = "item_vitality_potion",
            descriptionKey = "desc_vitality_potion",
            specialType = "POTION",
            soundPickup = "glass_pick",
            soundDrop = "glass_drop",
            oneHanded = true
        )

        val weapons = getObject(config, "weapons")!!

        for ((key, wValue) in weapons) {
            val wObj = wValue as JsonObject

            val ammoType = getString(wObj, "ammo_type")
            val stun = getDouble(wObj, "stun_duration", 0.0)
            // A weapon without settings gets no stun (0.0) and a range of 20.0.
            val range = getDouble(wObj, "range", 20.0)

            weaponTypes[key] = Metric(ammoType, stun, range)
        }

        loadRooms()
    }

    /**
     * Looks up an item type by key and throws instead of returning null, so a typo in a room's
     * contains list fails loading.
     */
    fun name(key: String): ItemType {
        return itemTypes[key]
            ?: throw IllegalStateException("Unknown item $key")
    }

    fun loadRooms() {
        val roomsArr = getArray(config, "rooms")!!

        for (r in roomsArr) {
            val rObj = r as JsonObject

            // The nav grid is optional. When present, origin must hold at least two numbers, and
            // each grid cell is read as a number and truncated to an int, so 2.9 becomes 2.
            val navGrid = getObject(rObj, "nav_grid")?.let {
                val origin = arr(getArray(it, "origin")!!)
                val gridArr = getArray(it, "grid")!!
                val cellSize = getDouble(it, "cell_size", 0.0)

                PositionedValue(
                    origin[0],
                    origin[1],
                    cellSize,
                    Array(gridArr.size) { row ->
                        val gArr = gridArr[row] as JsonArray
                        IntArray(gArr.size) { col ->
                            asDouble(gArr[col]).toInt()
                        }
                    }
                )
            }

            getBoolean(rObj, "common", false)

            val room = Room(
                id = getString(rObj, "id")!!,

                minX = getDouble(rObj, "x_min", 0.0),
                maxX = getDouble(rObj, "x_max", 0.0),

                minY = getDouble(rObj, "y_min", 0.0),
                maxY = getDouble(rObj, "y_max", 0.0),

                minZ = getDouble(rObj, "z_min", 0.0),
                maxZ = getDouble(rObj, "z_max", 0.0),

                ambientSound = getString(rObj, "ambient"),
                navMesh = navGrid
            )

            val objectsArr = getArray(rObj, "interactables")!!

            for (o in objectsArr) {
                val oObj = o as JsonObject

                // The constructor requires id, name_key and room_id. Everything else is optional
                // and gets the defaults set below.
                val obj = Emitter(
                    getString(oObj, "id")!!,

                    getString(oObj, "name_key")!!,

                    getDouble(oObj, "x", 0.0),
                    getDouble(oObj, "y", 0.0),
                    getDouble(oObj, "z", 0.0),

                    getString(oObj, "room_id")!!
                )

                obj.description = getString(oObj, "locked_by")
                // An object counts as active exactly when it has a locked_by value.
                obj.active = obj.description != null

                val contains = getArray(oObj, "contains")
                if (contains != null) {
                    for (c in contains) {
                        obj.links.add(name((c as JsonPrimitive).content))
                    }
                }

                // Only objects with no contents are visible; anything with a contains list starts
                // out hidden.
                obj.visible = obj.links.isEmpty()

                getObject(oObj, "on_use")?.let {
                    obj.material = LangCatalog(
                        item = getString(it, "item"),
                        action = getString(it, "action") ?: "",
                        sfx = getString(it, "sfx"),
                        reveals = getString(it, "reveals")
                    )
                }

                obj.lit = getBoolean(oObj, "can_hide_under", false)
                obj.solid = getBoolean(oObj, "is_container", false)
                obj.enabled = getBoolean(oObj, "is_active", true)
                obj.dirty = getBoolean(oObj, "is_on_floor", false)
                obj.muted = getBoolean(oObj, "is_open", false)

                // priority stays null when door_id is absent, so getDoorsById can tell a missing
                // id apart from door id 0.
                obj.priority = if (oObj.containsKey("door_id")) {
                    getInt(oObj, "door_id", 0)
                } else null

                obj.colorHex = getString(oObj, "room_a_id")

                val roomAEntryCoords = getArray(oObj, "room_a_entry_coords")
                obj.rotation = roomAEntryCoords?.let { arr(it) }

                obj.animation = getString(oObj, "room_b_id")

                val roomBEntryCoords = getArray(oObj, "room_b_entry_coords")
                obj.scaleVector = roomBEntryCoords?.let { arr(it) }

                obj.animated = getBoolean(oObj, "is_door", false)
                obj.texture = getString(oObj, "sound_open")
                obj.mesh = getString(oObj, "sound_close")

                getObject(oObj, "stair_info")?.let {
                    // When stair_info is present, footprint, dest_down and dest_up are required; a
                    // missing one throws through the !! checks.
                    val fp = getObject(it, "footprint")!!

                    obj.physics = SceneBounds(
                        getDouble(fp, "width", 0.0),
                        getDouble(fp, "depth", 0.0),
                        getDouble(it, "z_min", 0.0),
                        getDouble(it, "z_max", 0.0),
                        parseEntry(getObject(it, "dest_down"))!!,
                        parseEntry(getObject(it, "dest_up"))!!,
                        getString(it, "going_up_sound_key"),
                        getString(it, "going_down_sound_key"),
                        getArray(it, "up_coords")?.let { arr(it) },
                        getArray(it, "down_coords")?.let { arr(it) }
                    )
                }

                obj.scale = getDouble(oObj, "width", 1.0)
                obj.range = getDouble(oObj, "depth", 1.0)

                obj.imageName = getString(oObj, "sound_on_use")
                obj.iconName = getString(oObj, "bump_sound")
                obj.modelName = getString(oObj, "ambient_sound")

                obj.hidden = getBoolean(oObj, "can_hide_behind", false)
                obj.tagName = getString(oObj, "ambient_open_sound")
                obj.groupName = getString(oObj, "ambient_closed_sound")

                obj.locked = getBoolean(oObj, "is_window", false)

                obj.spread = getDouble(
                    oObj,
                    "ambient_open_sound_volume_multiplier",
                    1.0
                )

                // The closed-sound multiplier defaults to 0.3, while the open one defaults to 1.0.
                obj.falloff = getDouble(
                    oObj,
                    "ambient_closed_sound_volume_multiplier",
                    0.3
                )

                obj.onEnter = getString(oObj, "trap_type")
                obj.onExit = getString(oObj, "special_interaction")

                obj.layer = getInt(oObj, "required_hits", 0)
                obj.order = getInt(oObj, "current_hits", 0)

                obj.shape = getString(oObj, "container_type") ?: "box"

                room.emitters.add(obj)
                // A later object with a duplicate id replaces the earlier one in this index, but
                // both stay in their rooms' lists.
                objectsById[obj.emitterId] = obj
            }

            rooms[room.id] = room
        }
    }

    /**
     * Adds an object to the id index even when its roomId matches no room; in that case it is
     * indexed but belongs to no room list. Registered objects are lost on reset.
     */
    fun registerObject(obj: Emitter) {
        rooms[obj.roomId]?.emitters?.add(obj)
        objectsById[obj.emitterId] = obj
    }

    fun getObjectById(id: String?): Emitter? {
        return id?.let { objectsById[it] }
    }

    /**
     * The bounds are inclusive on both ends, and rooms are checked in config order. A point on a
     * shared wall therefore belongs to whichever room was listed first.
     */
    fun findRoomAt(x: Double, y: Double, z: Double): Room? {
        for (r in rooms.values) {
            if (
                x in r.minX..r.maxX &&
                y in r.minY..r.maxY &&
                z in r.minZ..r.maxZ
            ) {
                return r
            }
        }
        return null
    }

    /**
     * Spawns are cleared too, because they refer to rooms by name; populateSpawns must be called
     * again after a reset.
     */
    fun reset() {
        rooms.clear()
        spawns.clear()
        objectsById.clear()
        loadRooms()
    }

    fun populateSpawns(
        countdownActive: Int,
        earlyGame: Boolean,
        rng: Random
    ) {
        spawns.clear()

        if (!earlyGame) {
            // Outside the early game the config must contain a room with id attic, or this line
            // throws.
            val rm = rooms["attic"]!!

            val baseX = rm.minX

            // Fixed spot in the attic, 6 wide and 8 deep, centred on y = 60
            val area = Bounds(
                baseX,
                baseX + 6.0,
                60.0 - 8.0 / 2.0,
                8.0 / 2.0 + 60.0
            )

            // The looser box adds 2 on the maxX side and on both y sides, but not below minX: x
            // from 100 to 108, y from 54 to 66.
            val fuzz = Bounds(
                area.minX,
                area.maxX + 2.0,
                area.minY - 2.0,
                area.maxY + 2.0
            )

            spawns.add(
                PriceInfo(
                    "attic",
                    (area.minX + area.maxX) / 2.0,
                    (area.minY + area.maxY) / 2.0,
                    rm.minZ + 1,
                    area,
                    fuzz,
                    "fallen",
                    true
                )
            )
        }

        // A fallen item is attempted only while countdownActive is below 5. The attic spot does
        // not depend on this check.
        if (countdownActive < 5) {
            spawnFallenItem(rng)
        }
    }

    fun spawnFallenItem(rng: Random) {
        val common = arrayListOf(
            "main_hall",
            "living_room",
            "dining_room",
            "first_floor_hall",
            "master_bedroom",
            "guest_bedroom",
            "basement_landing"
        )

        // Shuffling with the caller's rng makes the room choice reproducible for a given seed, and
        // rooms missing from the config are skipped.
        common.shuffle(rng)

        for (name in common) {
            val rm = rooms[name] ?: continue

            // Up to 50 random spots per room, rejecting those too close to an object
            repeat(50) {
                // Candidates are taken from an area inset 5 units from each wall. For a room with
                // x from 0 to 30, the span passed is 20 and the offset is 5.
                val x = applyLinear(
                    rng,
                    (rm.maxX - 5.0) - (rm.minX + 5.0),
                    rm.minX + 5.0
                )

                val y = applyLinear(
                    rng,
                    (rm.maxY - 5.0) - (rm.minY + 5.0),
                    rm.minY + 5.0
                )

                var ok = true

                for (o in rm.emitters) {
                    val dx = x - o.x
                    val dy = y - o.y
                    // Distance is measured only in the x/y plane. Doors (animated) need a
                    // clearance of 7, all other objects 6.
                    val minDistance = if (o.animated) 7.0 else 6.0

                    if (sqrt(dx * dx + dy * dy) < minDistance) {
                        ok = false
                        break
                    }
                }

                if (ok) {
                    // The inner box is 3 wide centred on the point. The outer box reaches 5 in
                    // each direction, so a point at x = 20 gives 18.5–21.5 and 15–25.
                    val half = 3.0 / 2.0

                    spawns.add(
                        PriceInfo(
                            name,
                            x,
                            y,
                            rm.minZ + 1,

                            Bounds(
                                x - half,
                                x + half,
                                y - half,
                                y + half
                            ),

                            Bounds(
                                x - 3.0 - 2.0,
                                x + 3.0 + 2.0,
                                y - 3.0 - 2.0,
                                y + 3.0 + 2.0
                            ),

                            "fallen",
                            false
                        )
                    )

                    // Stops at the first accepted spot, so each call adds at most one fallen
                    // spawn. If all 50 tries in every room fail, nothing is added.
                    return
                }
            }
        }
    }

    /**
     * Collects every door sharing the id, usually both sides of one connection; a null id returns
     * an empty list.
     */
    fun getDoorsById(doorId: Int?): ArrayList<Emitter> {
        val list = ArrayList<Emitter>()

        if (doorId == null) return list

        for (r in rooms.values) {
            for (o in r.emitters) {
                if (o.animated && o.priority == doorId) {
                    list.add(o)
                }
            }
        }

        return list
    }

    fun getAllObjects(): ArrayList<Emitter> {
        // Presized to the total object count, so adding every room's list needs no regrowth.
        val out = ArrayList<Emitter>(rooms.values.sumOf { it.emitters.size })

        for (r in rooms.values) {
            out.addAll(r.emitters)
        }

        return out
    }

    companion object {
        @JvmStatic
        fun parseEntry(obj: JsonObject?): PositionedValue? {
            if (obj == null) return null

            // coords must hold at least three numbers (x, y, z) and room_id must be present;
            // otherwise this throws.
            val coords = arr(getArray(obj, "coords")!!)

            return PositionedValue(
                getString(obj, "room_id")!!,

                coords[0],
                coords[1],
                coords[2]
            )
        }

        @JvmStatic
        fun createItemObject(
            id: String,
            item: ItemType,
            x: Double,
            y: Double,
            z: Double,
            roomId: String,
            withCheck: Boolean
        ): Emitter {
            val obj = Emitter(
                id,
                item.nameKey,
                x,
                y,
                z,
                roomId
            )

            obj.links.add(item)
            // Sets the same flags that loadRooms reads from is_container and is_on_floor, so a
            // dropped item behaves like a floor container holding that one item.
            obj.solid = true
            obj.dirty = true

            if (withCheck) {
                obj.modelName = "item_ping_ambient"
            }

            return obj
        }
    }
}
