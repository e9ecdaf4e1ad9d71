// Replaces the Groupie library (com.xwray.groupie), which no registry here serves.
package com.xwray.groupie.kotlinandroidextensions

import com.xwray.groupie.Group
import com.xwray.groupie.GroupDataObserver

/** One adapter row: inflated from getLayout() and filled by bind(). */
abstract class Item : Group {
    abstract fun getLayout(): Int

    abstract fun bind(viewHolder: GroupieViewHolder, position: Int)

    /** The ItemTouchHelper directions this row may be swiped in; none by default. */
    open fun getSwipeDirs(): Int = 0

    override val itemCount: Int get() = 1

    override fun getItem(position: Int): Item = this

    // A single row never changes its own row count, so there is nothing to report.
    override fun setGroupDataObserver(observer: GroupDataObserver?) = Unit
}
