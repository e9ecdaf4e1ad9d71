package com.dorvetor.petram.util.markdown

import com.m2mobi.markymarkandroid.Flavor

import org.commonmark.node.BlockQuote
import org.commonmark.node.FencedCodeBlock
import org.commonmark.node.Heading
import org.commonmark.node.ListBlock
import org.commonmark.node.ThematicBreak
import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/**
 * Markdown as the backend's texts are written: indented lines stay plain text (no indented code
 * blocks), a single line break is kept, raw HTML is shown as text and unsafe link URLs are dropped.
 */
class PetramFlavor : Flavor {
    override fun configure(parser: Parser.Builder, renderer: HtmlRenderer.Builder) {
        parser.enabledBlockTypes(setOf(Heading::class.java, FencedCodeBlock::class.java, BlockQuote::class.java,
            ListBlock::class.java, ThematicBreak::class.java))
        renderer.softbreak("<br>").escapeHtml(true).sanitizeUrls(true)
    }
}
