package app.strings

/**
 * One room of the house: its box (floor minZ, ceiling maxZ), its ambience sound set, its walking
 * grid (origin x, origin y, cell size, rows of cells) and the objects in it. weight is the heat
 * the pursuer keeps for the room.
 */
class Room(
    @JvmField val id: String,
    @JvmField val minX: Double,
    @JvmField val maxX: Double,
    @JvmField val minY: Double,
    @JvmField val maxY: Double,
    @JvmField val minZ: Double,
    @JvmField val maxZ: Double,
    ambientSound: String?,
    navMesh: PositionedValue?
) {
    @JvmField val soundSet: String? = ambientSound
    @JvmField val layout: PositionedValue? = navMesh
    @JvmField val emitters: ArrayList<Emitter> = ArrayList()
    @JvmField var weight: Double = 0.0
}
