package com.dorvetor.petram.activities

import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.ui.assignments.AssignmentItem
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * All loaded assignments, or with an "assignment_id" extra that one in detail.
 */
class AssignmentsActivity : BaseActivity() {
    private val adapter = GroupAdapter<GroupieViewHolder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setupStatusAndToolbar(toolbar)
        setupMenu(savedInstanceState, toolbar)

        val listView = findViewById<RecyclerView>(R.id.listView)
        listView.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor))
        listView.layoutManager = LinearLayoutManager(this)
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
