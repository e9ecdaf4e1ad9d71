// Replaces MarkyMark (com.m2mobi.markymarkandroid), which no registry here serves.
package com.m2mobi.markymarkandroid

import android.content.Context
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

/** A TextView that shows markdown rendered by the MarkyMark it is given. */
class MarkyMarkView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatTextView(context, attrs) {
    private var markyMark: MarkyMark? = null

    fun setMarkyMark(markyMark: MarkyMark) {
        this.markyMark = markyMark
    }

    /** Without a MarkyMark the markdown is shown as it is. */
    fun setMarkdown(markdown: String) {
        val rendered = markyMark?.render(markdown, this) ?: markdown
        text = rendered
        // Links are made tappable only when there are some, since a link movement method makes
        // the whole view take clicks away from its parent.
        val hasLinks = rendered is Spanned && rendered.getSpans(0, rendered.length, URLSpan::class.java).isNotEmpty()
        movementMethod = if (hasLinks) LinkMovementMethod.getInstance() else null
    }
}
