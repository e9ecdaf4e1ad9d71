/*
 * Binds an onboarding prompt into the component_file row, showing the component's title and
 * description. The icon is a user-plus, since no glyph is passed. A tap records the task action
 * and analytics, then routes to the onboarding screen.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.components.OnboardingComponent
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Invites a signed-out user to register; tapping the card opens the onboarding screen.
 */
class OnboardingItem(private val component: OnboardingComponent,
                     private var context: Context?,
                     private var activity: FragmentActivity?,
                     val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_file

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        bindRow(viewHolder, activity, component.title, component.description, null, FontAwesome.Icon.faw_user_plus) { perform() }
    }

    /**
     * activity and context are unwrapped with !!, so both must be non-null when the card is
     * tapped.
     */
    private fun perform() {
        Petram.assignments.componentActioned(activity!!, component.id)
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, attribution))
        Petram.router.onboarding(activity!!)
    }
}
