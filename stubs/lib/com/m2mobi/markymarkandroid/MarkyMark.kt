// Replaces MarkyMark (com.m2mobi.markymarkandroid), which no registry here serves; commonmark turns
// the markdown into HTML and android.text.Html (through HtmlCompat) into styled text.
package com.m2mobi.markymarkandroid

import android.graphics.drawable.Drawable
import android.graphics.drawable.LevelListDrawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.TextView

import androidx.core.text.HtmlCompat

import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/** Renders markdown of one flavor; images come from the image loader, at most maxWidth px wide. */
class MarkyMark(private val maxWidth: Int, flavor: Flavor, private val imageLoader: ImageLoader) {
    private val parser: Parser
    private val renderer: HtmlRenderer

    init {
        val parserBuilder = Parser.builder()
        val rendererBuilder = HtmlRenderer.builder()
        flavor.configure(parserBuilder, rendererBuilder)
        parser = parserBuilder.build()
        renderer = rendererBuilder.build()
    }

    /** Styled text for host; host is laid out again when an image arrives. */
    fun render(markdown: String, host: TextView): Spanned {
        val html = renderer.render(parser.parse(markdown))
        val text = SpannableStringBuilder(HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY, { image(it, host) }, null))
        // Html ends every paragraph with blank lines; the last ones would only add height.
        while (text.isNotEmpty() && text.last().isWhitespace()) text.delete(text.length - 1, text.length)
        return text
    }

    private fun image(url: String, host: TextView): Drawable {
        val drawable = LevelListDrawable()
        imageLoader.load(url) { image ->
            val width = (host.width - host.totalPaddingLeft - host.totalPaddingRight).takeIf { it > 0 } ?: maxWidth
            val scale = if (image.intrinsicWidth > width) width.toFloat() / image.intrinsicWidth else 1f
            drawable.addLevel(1, 1, image)
            drawable.setBounds(0, 0, (image.intrinsicWidth * scale).toInt(), (image.intrinsicHeight * scale).toInt())
            drawable.level = 1
            host.text = host.text
        }
        return drawable
    }
}
