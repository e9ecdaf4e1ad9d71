/*
 * An inbox message whose read flag changes in place through markAsRead.
 */
package com.dorvetor.petram.models

import com.google.gson.annotations.SerializedName
import com.dorvetor.petram.models.components.LinkComponent

import java.util.Date

/**
 * The id is read from the JSON key message_id.
 */
class Message(
    @SerializedName("message_id") val messageID: String,
    val title: String?,
    val body: String?,
    val sendDate: Date,
    val link: LinkComponent?,
    var read: Boolean
) {
    fun markAsRead() {
        read = true
    }
}
