package com.dorvetor.petram.ui.misc

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

import com.dorvetor.petram.util.isColorDark

/** A text view drawn on a filled circle, such as a step number. */
class CircularTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private val circlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.TRANSPARENT }

    /** Fills the circle with color; the text turns white or black, whichever reads on it. */
    fun setSolidColor(color: Int) {
        circlePaint.color = color
        setTextColor(if (isColorDark(color)) Color.WHITE else Color.BLACK)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, circlePaint)
        super.onDraw(canvas)
    }
}
