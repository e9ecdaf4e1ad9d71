package com.dorvetor.petram.activities

import android.graphics.Color
import android.os.Bundle

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.adapters.CardDetailAdapter
import com.dorvetor.petram.models.Attribution

/**
 * One card of the application, found by the "card_id" and "template_id" extras: its faces, then
 * its sections.
 */
class CardDetailActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        setupStatusAndToolbar(toolbar)
        setupMenu(savedInstanceState, toolbar)

        val card = Petram.application?.cardFor(intent.getStringExtra("card_id")!!, intent.getStringExtra("template_id")!!)
        if (card == null) {
            finish()
            return
        }
        title = card.name
        val attribution = intent.getSerializableExtra("attribution") as Attribution?

        val listView = findViewById<RecyclerView>(R.id.listView)
        listView.setBackgroundColor(Color.parseColor(Petram.config!!.theme.appBackgroundColor))
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = CardDetailAdapter(card, attribution, this, this)
    }
}
