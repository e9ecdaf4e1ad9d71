/*
 * Messages come from Petram.messaging. They are loaded once in onCreate and drawn by showMessages,
 * which clears the Groupie adapter and adds one MessageItemLink per message. An ItemTouchHelper
 * asks each row for its swipe directions. A swipe deletes that message through messaging and
 * redraws the whole list from messaging.messages.
 */
package com.dorvetor.petram.activities

import android.os.Bundle

import androidx.recyclerview.widget.ItemTouchHelper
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
class InboxActivity : ListActivity() {
    private val adapter = GroupAdapter<GroupieViewHolder>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = getString(R.string.navigation_title_inbox)

        listView.adapter = adapter
        // With SimpleCallback(0, 0) there is no dragging and no default swipe direction;
        // getSwipeDirs supplies the directions row by row.
        ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, 0) {
            override fun getSwipeDirs(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
                // NO_POSITION means the holder is not bound to a row, so it gets no swipe
                // direction.
                val position = viewHolder.adapterPosition
                return if (position == RecyclerView.NO_POSITION) 0 else adapter.getItem(position).getSwipeDirs()
            }

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder) = false

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                // The cast holds because showMessages adds only MessageItemLink rows.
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
