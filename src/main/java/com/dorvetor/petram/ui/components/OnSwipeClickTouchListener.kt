package com.dorvetor.petram.ui.components

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/**
 * Turns the touches on a view into left/right swipes and taps. A swipe is a mostly horizontal
 * fling of at least 100px at 100px/s or more. Every touch is consumed.
 */
open class OnSwipeClickTouchListener(context: Context) : View.OnTouchListener {
    private val detector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean = onClicked()

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            val start = e1 ?: return false
            val dx = e2.x - start.x
            if (abs(dx) < 100 || abs(dx) < abs(e2.y - start.y) || abs(velocityX) < 100) return false
            return if (dx < 0) onSwipeLeft() else onSwipeRight()
        }
    })

    override fun onTouch(v: View, event: MotionEvent): Boolean = detector.onTouchEvent(event)

    open fun onSwipeLeft(): Boolean = true

    open fun onSwipeRight(): Boolean = true

    open fun onClicked(): Boolean = true
}
