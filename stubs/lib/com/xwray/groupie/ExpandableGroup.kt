// Replaces the Groupie library (com.xwray.groupie), which no registry here serves.
package com.xwray.groupie

/**
 * A header (parent) followed by children that are shown only while the group is expanded. A parent
 * that is an ExpandableItem is handed this group.
 */
class ExpandableGroup(private val parent: Group, isExpanded: Boolean = false) : NestedGroup() {
    private val children = ArrayList<Group>()

    var isExpanded = isExpanded
        private set

    val childCount: Int get() = children.size

    override val shownGroups: List<Group> get() = if (isExpanded) listOf(parent) + children else listOf(parent)

    init {
        parent.setGroupDataObserver(this)
        (parent as? ExpandableItem)?.setExpandableGroup(this)
    }

    fun add(group: Group) {
        group.setGroupDataObserver(this)
        children.add(group)
        if (isExpanded) notifyItemRangeInserted(itemCount - group.itemCount, group.itemCount)
    }

    /** Shows or hides the children; the header is rebound so it can show the new state. */
    fun onToggleExpanded() {
        val start = parent.itemCount
        val count = children.totalCount()
        isExpanded = !isExpanded
        if (isExpanded) notifyItemRangeInserted(start, count) else notifyItemRangeRemoved(start, count)
        notifyItemRangeChanged(0, start)
    }
}
