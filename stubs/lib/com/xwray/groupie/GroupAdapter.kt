// Replaces the Groupie library (com.xwray.groupie), which no registry here serves.
package com.xwray.groupie

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder
import com.xwray.groupie.kotlinandroidextensions.Item

/**
 * RecyclerView adapter over a list of groups, flattened into rows. An item's layout id is its view
 * type, so rows of one layout share recycled views.
 */
open class GroupAdapter<VH : GroupieViewHolder> : RecyclerView.Adapter<VH>(), GroupDataObserver {
    private val groups = ArrayList<Group>()

    fun add(group: Group) {
        val start = itemCount
        group.setGroupDataObserver(this)
        groups.add(group)
        notifyItemRangeInserted(start, group.itemCount)
    }

    fun clear() {
        groups.forEach { it.setGroupDataObserver(null) }
        groups.clear()
        notifyDataSetChanged()
    }

    fun getItem(position: Int): Item = groups.itemAt(position)

    override fun getItemCount() = groups.totalCount()

    override fun getItemViewType(position: Int) = getItem(position).getLayout()

    /**
     * Always builds a plain GroupieViewHolder for the inflated layout and casts it to VH, unlike
     * Groupie, which asks the row's item to create its own view holder.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GroupieViewHolder(LayoutInflater.from(parent.context).inflate(viewType, parent, false)) as VH

    override fun onBindViewHolder(holder: VH, position: Int) = getItem(position).bind(holder, position)

    override fun onItemRangeChanged(group: Group, positionStart: Int, itemCount: Int) {
        groups.offsetOf(group)?.let { notifyItemRangeChanged(it + positionStart, itemCount) }
    }

    override fun onItemRangeInserted(group: Group, positionStart: Int, itemCount: Int) {
        groups.offsetOf(group)?.let { notifyItemRangeInserted(it + positionStart, itemCount) }
    }

    override fun onItemRangeRemoved(group: Group, positionStart: Int, itemCount: Int) {
        groups.offsetOf(group)?.let { notifyItemRangeRemoved(it + positionStart, itemCount) }
    }
}
