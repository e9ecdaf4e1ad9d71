package com.dorvetor.petram.activities

import android.os.Bundle

import com.dorvetor.petram.Petram
import com.dorvetor.petram.adapters.CardDetailAdapter
import com.dorvetor.petram.models.Attribution

/**
 * One card of the application, found by the "card_id" and "template_id" extras: its faces, then
 * its sections.
 */
class CardDetailActivity : ListActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val card = Petram.application?.cardFor(intent.getStringExtra("card_id")!!, intent.getStringExtra("template_id")!!)
        if (card == null) {
            finish()
            return
        }
        title = card.name
        val attribution = intent.getSerializableExtra("attribution") as Attribution?

        listView.adapter = CardDetailAdapter(card, attribution, this, this)
    }
}
