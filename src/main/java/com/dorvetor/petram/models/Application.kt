package com.dorvetor.petram.models

/** Everything the app shows: the menus, pages, actions and cards served by the backend. */
class Application(
    val menus: Array<Menu>,
    val pages: Array<Page>,
    val actions: Array<Action>,
    val cards: Array<Card>,
    val homePageId: String
) {
    /** The configured home page, or the first page when that id resolves to none. */
    fun home(): Page = page(homePageId) ?: pages.first()

    fun page(id: String): Page? = pages.firstOrNull { it.id == id }

    /** The menu with this id, searched through all levels, paired with its page (null when it has none). */
    fun menuFor(id: String): Pair<Menu?, Page?>? =
        findMenu(menus) { it.id == id }?.let { Pair(it, it.pageId?.let { pageId -> page(pageId) }) }

    fun menuForPage(pageId: String): Menu? = findMenu(menus) { it.pageId == pageId }

    fun actionForID(actionId: String): Action? = actions.firstOrNull { it.id == actionId }

    fun cardFor(cardId: String, templateId: String): Card? =
        cards.firstOrNull { it.cardId == cardId && it.templateId == templateId }

    /** Depth first: a menu is checked before its children, and those before its next sibling. */
    private fun findMenu(menus: Array<Menu>, matches: (Menu) -> Boolean): Menu? {
        for (menu in menus) {
            if (matches(menu)) return menu
            findMenu(menu.children, matches)?.let { return it }
        }
        return null
    }
}
