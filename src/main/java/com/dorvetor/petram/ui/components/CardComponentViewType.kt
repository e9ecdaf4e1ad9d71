/*
 * Selects which card sides CardComponentItem loads and whether it flips.
 */
package com.dorvetor.petram.ui.components

enum class CardComponentViewType {
    Both,
    Front,
    Back
}
