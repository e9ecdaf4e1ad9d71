// Replaces the Groupie library (com.xwray.groupie), which no registry here serves.
package com.xwray.groupie

/** The header of an ExpandableGroup; it is handed its group so that it can toggle it. */
interface ExpandableItem {
    fun setExpandableGroup(onToggleListener: ExpandableGroup)
}
