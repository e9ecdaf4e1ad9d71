package com.dorvetor.petram.activities

import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.ui.messaging.MessageItemLink
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * The received messages, newest first. A row swiped away (each row tells its swipe directions)
 * deletes its message.
 */
class InboxActivity : BaseActivity() {
    private val adapter = GroupAdapter<GroupieViewHolder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setupStatusAndToolbar(toolbar)
        setupMenu(savedInstanceState, toolbar)
        title = getString(R.string.navigation_title_inbox)

        val listView = findViewById<RecyclerView>(R.id.listView)
        listView.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor))
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, 0) {
            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                val position = viewHolder.adapterPosition
                return if (position == RecyclerView.NO_POSITION) 0 else adapter.getItem(position).getSwipeDirs()
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val item = adapter.getItem(viewHolder.adapterPosition) as MessageItemLink
                Petram.messaging.deleteMessage(applicationContext, item.message)
                showMessages()
            }
        }).attachToRecyclerView(listView)

        Petram.messaging.loadMessages(applicationContext)
        showMessages()
    }

    private fun showMessages() {
        adapter.clear()
        Petram.messaging.messages.sortedByDescending { it.sendDate }.forEach {
            adapter.add(MessageItemLink(it, this, this))
        }
    }
}
