/*
 * Subclasses call super.onCreate first and then set listView's adapter. This class sets the
 * layout, the toolbar, the drawer menu, and a vertical list with the themed background.
 * Petram.config must already be loaded, or the !! throws.
 */
package com.dorvetor.petram.activities

import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R

/**
 * A screen of one list under the toolbar and drawer (activity_list): inbox, assignments and card
 * detail.
 */
abstract class ListActivity : BaseActivity() {
    protected lateinit var listView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setupStatusAndToolbar(toolbar)
        setupMenu(savedInstanceState, toolbar)

        listView = findViewById(R.id.listView)
        listView.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor))
        listView.layoutManager = LinearLayoutManager(this)
    }
}
