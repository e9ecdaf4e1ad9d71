// Replaces the Groupie library (com.xwray.groupie), which no registry here serves: only the members
// this app uses.
package com.xwray.groupie

import com.xwray.groupie.kotlinandroidextensions.Item

/** A run of adapter rows: a single item, or a group of groups. */
interface Group {
    val itemCount: Int
    fun getItem(position: Int): Item
    fun setGroupDataObserver(observer: GroupDataObserver?)
}

/** Told when rows of a group are changed, inserted or removed (positions are within that group). */
interface GroupDataObserver {
    fun onItemRangeChanged(group: Group, positionStart: Int, itemCount: Int)
    fun onItemRangeInserted(group: Group, positionStart: Int, itemCount: Int)
    fun onItemRangeRemoved(group: Group, positionStart: Int, itemCount: Int)
}

/** A group made of other groups; passes their changes on, shifted to its own positions. */
abstract class NestedGroup : Group, GroupDataObserver {
    private var observer: GroupDataObserver? = null

    /** The groups whose rows are shown now, in order. */
    protected abstract val shownGroups: List<Group>

    override val itemCount: Int get() = shownGroups.totalCount()

    override fun getItem(position: Int) = shownGroups.itemAt(position)

    override fun setGroupDataObserver(observer: GroupDataObserver?) {
        this.observer = observer
    }

    override fun onItemRangeChanged(group: Group, positionStart: Int, itemCount: Int) {
        shownGroups.offsetOf(group)?.let { notifyItemRangeChanged(it + positionStart, itemCount) }
    }

    override fun onItemRangeInserted(group: Group, positionStart: Int, itemCount: Int) {
        shownGroups.offsetOf(group)?.let { notifyItemRangeInserted(it + positionStart, itemCount) }
    }

    override fun onItemRangeRemoved(group: Group, positionStart: Int, itemCount: Int) {
        shownGroups.offsetOf(group)?.let { notifyItemRangeRemoved(it + positionStart, itemCount) }
    }

    protected fun notifyItemRangeChanged(positionStart: Int, itemCount: Int) {
        if (itemCount > 0) observer?.onItemRangeChanged(this, positionStart, itemCount)
    }

    protected fun notifyItemRangeInserted(positionStart: Int, itemCount: Int) {
        if (itemCount > 0) observer?.onItemRangeInserted(this, positionStart, itemCount)
    }

    protected fun notifyItemRangeRemoved(positionStart: Int, itemCount: Int) {
        if (itemCount > 0) observer?.onItemRangeRemoved(this, positionStart, itemCount)
    }
}

internal fun List<Group>.totalCount() = sumOf { it.itemCount }

internal fun List<Group>.itemAt(position: Int): Item {
    var rest = position
    for (group in this) {
        if (rest < group.itemCount) return group.getItem(rest)
        rest -= group.itemCount
    }
    throw IndexOutOfBoundsException("Position $position, item count ${totalCount()}")
}

/** The position of the group's first row, or null when the group is not shown here. */
internal fun List<Group>.offsetOf(group: Group): Int? {
    var offset = 0
    for (shown in this) {
        if (shown === group) return offset
        offset += shown.itemCount
    }
    return null
}
