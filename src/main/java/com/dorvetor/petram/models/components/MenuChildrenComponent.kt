/*
 * Holds the menu entries a menu-children layout shows, resolved from either a menu or a page
 * through the application's menu tree.
 */
package com.dorvetor.petram.models.components

import com.google.gson.annotations.SerializedName
import com.dorvetor.petram.Petram
import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.models.Page

class MenuChildrenComponent(
    id: String,
    name: String,
    type: String,
    @SerializedName("layout") val menuLayout: MenuChildrenLayout
) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.MenuChildren

    var children: Array<Menu> = arrayOf()

    /**
     * A non-null menu supplies its own children. Otherwise the home page gets the application's
     * top-level menus, and any other page gets its menu's children. Children stay unchanged when
     * no menu is found or both arguments are null. Requires Petram.application to be set.
     */
    fun populateChildren(menu: Menu?, page: Page?) {
        menu?.let {
            children = menu.children
        } ?: page?.let {
            if (page.id == Petram.application!!.home().id) {
                children = Petram.application!!.menus
            } else {
                val foundMenu = Petram.application!!.menuForPage(page.id)
                foundMenu?.let {
                    children = it.children
                }
            }
        }
    }

}
