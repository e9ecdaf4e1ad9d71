/*
 * Binds a contact into the shared component_file row. bindRow gets the display name as title, the
 * other details as description and an address-card icon, since no glyph is passed. Passing a tap
 * listener makes the card clickable and lets it pulse for a matching task. perform records the
 * task action and analytics first, then opens the system insert-contact screen filled from the
 * component's fields.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.ContactComponent
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Shows a contact's name, company, number and email; tapping the card offers to add the contact to
 * the address book.
 */
class ContactItem(private val component: ContactComponent,
                  private var context: Context?,
                  private var activity: FragmentActivity?,
                  val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_file

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        // Null fields are dropped rather than left as blank lines. With only a company and an
        // email set, the description is those two on separate lines; with none set, it is an empty
        // string.
        val details = listOfNotNull(component.company, component.phoneNumber, component.emailAddress).joinToString("\n")
        bindRow(viewHolder, activity, component.displayName, details, null, FontAwesome.Icon.faw_address_card) { perform() }
    }

    private fun perform() {
        // Both activity and context are unwrapped with !!, so they must be non-null by the time
        // the card is tapped.
        Petram.assignments.componentActioned(activity!!, component.id)
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, attribution))

        val intent = Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
        intent.putExtra(ContactsContract.Intents.Insert.NAME, component.displayName)
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, component.company)
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, component.phoneNumber)
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, component.emailAddress)
        activity?.startActivity(intent)
    }
}
