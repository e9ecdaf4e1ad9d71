package com.dorvetor.petram.activities

/**
 * Identifiers of the fixed drawer entries (their ordinals); every dynamic menu item shares
 * DynamicMenu.
 */
enum class DrawerPosition {
    Home, Inbox, Assignments, DynamicMenu, LoginLogout, Settings
}
