/*
 * The two ways a menu's children can be laid out.
 */
package com.dorvetor.petram.models.components

enum class MenuChildrenLayout { List, Grid }
