/*
 * Shows a card component as HTML in WebViews inside a ViewFlipper, as one row of a Groupie list.
 * bind finds the card by the component's card and template ids and keeps the row's WebViews in
 * fields, so loadCardData, flipCard and perform work on the row currently bound. It then loads the
 * HTML for the chosen view type and, for Both, attaches touch listeners. A swipe flips sides when
 * the card has a back. A click records the action with assignments and, outside detail mode,
 * tracks analytics and opens the card detail screen. bind also pulses the border when the active
 * assignment task targets this component.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.ViewFlipper

import androidx.fragment.app.FragmentActivity

import com.google.android.material.card.MaterialCardView
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.AssignmentTaskType
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Card
import com.dorvetor.petram.models.components.CardComponent
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

class CardComponentItem(private val component: CardComponent,
                        private var context: Context?,
                        private var activity: FragmentActivity?,
                        val attribution: Attribution? = null,
                        private var detail: Boolean = false,
                        private var cardViewType: CardComponentViewType = CardComponentViewType.Both): ComponentItem(component, context) {
    /**
     * These are replaced on every bind, so the helper methods always reach the WebViews of the row
     * bound last.
     */
    private var front: WebView? = null
    private var back: WebView? = null
    /**
     * Assigned only when cardFor returns a card; loadCardData, flipCard and perform all read it.
     */
    private lateinit var card: Card

    override fun getLayout(): Int {
        return R.layout.component_card
    }

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        val viewFlipper = viewHolder.itemView.findViewById<ViewFlipper>(R.id.view_flipper)
        val front = viewHolder.itemView.findViewById<WebView>(R.id.frontWebview)
        val back = viewHolder.itemView.findViewById<WebView>(R.id.backWebview)
        front.isVerticalScrollBarEnabled = false
        back.isVerticalScrollBarEnabled = false
        this.front = front
        this.back = back
        // A recycled view may still hold the touch listeners of the card bound to it before.
        front.setOnTouchListener(null)
        back.setOnTouchListener(null)

        // When no card is found, no HTML is loaded, no listeners are attached and no pulse runs,
        // and the listeners cleared above stay cleared.
        Petram.application?.cardFor(component.cardId, component.templateId)?.let {
            card ->
                this.card = card

                when (this.cardViewType) {
                    CardComponentViewType.Both -> {
                        // One pair of animations serves swipes in either direction: the old side
                        // slides out right and the new side slides in from the left.
                        viewFlipper.setOutAnimation(context!!, android.R.anim.slide_out_right)
                        viewFlipper.setInAnimation(context!!, android.R.anim.slide_in_left)

                        loadCardData()
                        addTouchListener(front, viewFlipper)
                        addTouchListener(back, viewFlipper)
                    }
                    // Front and Back rows get no touch listeners, so they neither flip nor open
                    // the detail screen from the WebView.
                    CardComponentViewType.Front -> loadCardData()
                    CardComponentViewType.Back -> loadCardData()
                }

                val cardView = viewHolder.itemView.findViewById<MaterialCardView>(R.id.cardView)
                pulseForTask(cardView)
        }
    }

    /**
     * Pulses only when the active task is ComponentActioned and its component id equals this
     * component's id. The border uses the task's highlight color, or the theme primary color when
     * the task gives none.
     */
    private fun pulseForTask(cardView: MaterialCardView) {
        val task = Petram.assignments.activeTask ?: return

        if (task.taskType != AssignmentTaskType.ComponentActioned) {
            return
        }

        val componentId = task.taskData.componentId ?: return

        if (componentId != this.component.id) {
            return
        }

        var pulseColor = task.taskData.componentHighlightColor

        if (pulseColor == null) {
            pulseColor = Petram.config!!.theme.primaryColor
        }

        pulse(
            cardView = cardView,
            toColor = "#FFFFFF",
            borderColor = pulseColor
        )
    }

    /**
     * A swipe in either direction calls flipCard and a click calls perform. Each override still
     * returns the parent's result.
     */
    private fun addTouchListener(webView: View, viewFlipper: ViewFlipper) {
        webView.setOnTouchListener(object : OnSwipeClickTouchListener(context!!) {
            override fun onSwipeLeft():Boolean {
                flipCard(viewFlipper)
                return super.onSwipeLeft()
            }
            override fun onSwipeRight():Boolean {
                flipCard(viewFlipper)
                return super.onSwipeRight()
            }
            override fun onClicked():Boolean {
                perform()
                return super.onClicked()
            }
        })
    }

    /**
     * HTML is loaded with an empty base URL and empty history URL. The back side is loaded only
     * when it is non-null and non-empty; otherwise that view is not loaded.
     */
    private fun loadCardData() {
        when (cardViewType) {
            CardComponentViewType.Both -> {
                this.front?.loadDataWithBaseURL("", card.front, "text/html", "utf-8", "")
                val backSide = card.back
                if (backSide != null) {
                    if (backSide.isNotEmpty()) {
                        this.back?.loadDataWithBaseURL("", backSide, "text/html", "utf-8", "")
                    }
                }
            }
            CardComponentViewType.Front -> {
                this.front?.loadDataWithBaseURL("", card.front, "text/html", "utf-8", "")
            }
            CardComponentViewType.Back -> {
                // Only one side is shown, so the back content goes into the front view
                val backSide = card.back
                if (backSide != null) {
                    if (backSide.isNotEmpty()) {
                        this.front?.loadDataWithBaseURL("", backSide, "text/html", "utf-8", "")
                    }
                }
            }
        }
    }

    /**
     * Does nothing when hasBack is false; otherwise it advances the flipper and then reloads the
     * content for the current view type.
     */
    private fun flipCard(viewFlipper: ViewFlipper) {
        if (card.hasBack()) {
            viewFlipper.showNext()
            loadCardData()
        }
    }

    /**
     * The assignment is recorded even in detail mode; only analytics and navigation are skipped
     * there.
     */
    private fun perform() {
        Petram.assignments.componentActioned(activity!!, component.id)

        if (detail) {
            return
        }

        // Both the tracked event and the detail screen receive this same attribution object, so
        // they see these ids.
        attribution?.metadata?.put("card_id", card.cardId)
        attribution?.metadata?.put("template_id", card.templateId)

        Petram.analytics.track(AnalyticEvent.componentActioned(context!!,this.component, attribution))
        Petram.router.cardDetail(activity!!, card, attribution)
    }
}
