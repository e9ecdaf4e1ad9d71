package com.dorvetor.petram.models

import com.google.gson.annotations.SerializedName
import com.dorvetor.petram.Petram

class Menu(val id: String, val title: String, val glyph: Glyph?, val pageId: String?, children: Array<Menu>) {

    // Leaf menus may leave "children" out of the JSON, and Gson then leaves the field null.
    @SerializedName("children")
    private val childMenus: Array<Menu>? = children

    val children: Array<Menu>
        get() = childMenus ?: arrayOf()

    fun page(): Page? = pageId?.let { Petram.application?.page(it) }
}
