// Replaces MarkyMark (com.m2mobi.markymarkandroid), which no registry here serves; the markdown is
// parsed and turned into HTML by commonmark.
package com.m2mobi.markymarkandroid

import org.commonmark.parser.Parser
import org.commonmark.renderer.html.HtmlRenderer

/** A markdown dialect: which syntax the parser reads and how the HTML is written. */
interface Flavor {
    fun configure(parser: Parser.Builder, renderer: HtmlRenderer.Builder)
}
