package com.dorvetor.petram.models

/**
 * Base of every page component. Gson picks the subclass from the JSON "type" value and builds it
 * without running a constructor.
 */
abstract class Component(val id: String, val name: String, val type: String) {

    /** Set by the page adapter before the item is built; never read from or written to JSON. */
    @Transient
    var insideSection: Boolean = false

    abstract fun componentType(): ComponentType
}
