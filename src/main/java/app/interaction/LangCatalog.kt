package app.interaction

/** What using an object does ("on_use"): the item it needs, the action, its sound and what it reveals. */
class LangCatalog(
    @JvmField val item: String?,
    @JvmField val action: String,
    @JvmField val sfx: String?,
    @JvmField val reveals: String?
)
