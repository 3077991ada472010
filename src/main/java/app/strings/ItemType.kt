package app.strings

/** An item definition from the world data; category is its special type (WEAPON, AMMO, ...). */
class ItemType(
    @JvmField val key: String,
    @JvmField val nameKey: String,
    @JvmField val descriptionKey: String?,
    specialType: String?,
    @JvmField val soundPickup: String?,
    @JvmField val soundDrop: String?,
    @JvmField val oneHanded: Boolean
) {
    @JvmField val category: String? = specialType
}
