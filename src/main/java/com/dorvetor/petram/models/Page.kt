/*
 * A page of components fetched by Api.page; component entries may be null.
 */
package com.dorvetor.petram.models

class Page(
    val id: String,
    val title: String?,
    val menuAffinityId: String?,
    val requiresUser: Boolean,
    val components: Array<Component?>
)
