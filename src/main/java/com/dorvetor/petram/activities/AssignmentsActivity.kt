package com.dorvetor.petram.activities

import android.os.Bundle

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.ui.assignments.AssignmentItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * All loaded assignments, or with an "assignment_id" extra that one in detail.
 */
class AssignmentsActivity : ListActivity() {
    private val adapter = GroupAdapter<GroupieViewHolder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        listView.adapter = adapter
    }

    // Rebuilt on every return, since tasks done elsewhere change the assignments' state.
    override fun onResume() {
        super.onResume()
        adapter.clear()
        val assignmentId = intent.getStringExtra("assignment_id")
        if (assignmentId != null) {
            Petram.assignments.assignment(assignmentId)?.let {
                title = it.title
                adapter.add(AssignmentItem(it, this, this, detail = true))
            }
        } else {
            title = getString(R.string.assignments_menu_title)
            Petram.assignments.assignments()?.forEach {
                adapter.add(AssignmentItem(it, this, this, detail = false))
            }
        }
    }
}
