/*
 * Fills a grid with one inflated row per eligible child menu and rebuilds the grid on every bind.
 * Each row gets the menu's title, and its icon comes through populateGlyph, with a tinted chevron
 * as the default. A row tap records the task action and analytics against the whole component,
 * then routes to that menu's page. The filter in bind ensures that the page id perform unwraps is
 * not null.
 */
package com.dorvetor.petram.ui.components

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.widget.GridLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.dorvetor.petram.Petram
import com.dorvetor.petram.R
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Attribution
import com.dorvetor.petram.models.Menu
import com.dorvetor.petram.models.Page
import com.dorvetor.petram.models.components.MenuChildrenComponent
import com.dorvetor.petram.models.components.MenuChildrenLayout
import com.mikepenz.iconics.IconicsColor
import com.mikepenz.iconics.IconicsDrawable
import com.mikepenz.iconics.IconicsSize
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.view.IconicsImageView
import com.xwray.groupie.kotlinandroidextensions.GroupieViewHolder

/**
 * Lists the child menus that have a page, in one column or in two for the Grid layout. The menu of
 * the page being shown is left out. Tapping a menu opens its page.
 */
class MenuChildrenItem(private val component: MenuChildrenComponent,
                       private val page: Page,
                       private var context: Context?,
                       private var activity: FragmentActivity?,
                       val attribution: Attribution? = null) : ComponentItem(component, context) {

    override fun getLayout() = R.layout.component_menu_children

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {
        super.bind(viewHolder, position)
        val grid = viewHolder.itemView.findViewById<GridLayout>(R.id.menuChildren)
        // A recycled view keeps the rows of whichever item last used it. They are cleared first,
        // or rows would pile up with each rebind.
        grid.removeAllViews()
        grid.columnCount = if (component.menuLayout == MenuChildrenLayout.Grid) 2 else 1

        val color = Color.parseColor(Petram.config?.theme?.glyphColor() ?: "#626262")
        // A menu without a page has nowhere to route to, and the current page's own menu would
        // reopen the page already shown. Example: children A (page 5), B (no page) and C (page 7)
        // shown on page 7 leave only A.
        for (menu in component.children.filter { it.pageId != null && it.pageId != page.id }) {
            val row = LayoutInflater.from(grid.context).inflate(R.layout.item_menu_child, grid, false)
            // Columns share the width equally.
            row.layoutParams = GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f)).apply { width = 0 }
            row.findViewById<TextView>(R.id.tvTitle).text = menu.title
            val fallback = IconicsDrawable(grid.context).icon(FontAwesome.Icon.faw_chevron_right).color(IconicsColor.colorInt(color)).size(IconicsSize.dp(24))
            populateGlyph(activity, menu.glyph, row.findViewById<IconicsImageView>(R.id.icon), fallback)
            row.setOnClickListener { perform(menu) }
            grid.addView(row)
        }
    }

    private fun perform(menu: Menu) {
        Petram.assignments.componentActioned(activity!!, component.id)
        Petram.analytics.track(AnalyticEvent.componentActioned(context!!, component, attribution))
        Petram.router.page(activity!!, menu.pageId!!)
    }
}
