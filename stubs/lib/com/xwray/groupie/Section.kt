// Replaces the Groupie library (com.xwray.groupie), which no registry here serves.
package com.xwray.groupie

/** A plain list of groups shown one after another. */
open class Section : NestedGroup() {
    private val children = ArrayList<Group>()

    override val shownGroups: List<Group> get() = children

    fun add(group: Group) {
        val start = itemCount
        group.setGroupDataObserver(this)
        children.add(group)
        notifyItemRangeInserted(start, group.itemCount)
    }
}
