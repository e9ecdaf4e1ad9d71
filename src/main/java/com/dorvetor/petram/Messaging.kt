/*
 * Keeps an in-memory message list backed by Petram.storage, loading it from storage on the first
 * call that needs it. Each public method checks the loaded flag before using the list, so earlier
 * stored messages are not overwritten. Every change writes the whole list back to storage.
 */
package com.dorvetor.petram

import android.content.Context
import com.dorvetor.petram.models.AnalyticEvent
import com.dorvetor.petram.models.Message

class Messaging {
    var messages = arrayListOf<Message>()
    private var loadedMessages: Boolean = false

    fun recent(context: Context, maxCount: Int = 3): ArrayList<Message> {
        if (!this.loadedMessages) { this.loadMessages(context) }

        // Newest first by sendDate; a negative maxCount is treated as 0, so -1 returns an empty
        // list.
        val sorted = this.messages.sortedByDescending { it.sendDate }
        return ArrayList(sorted.take(maxCount.coerceAtLeast(0)))
    }

    fun add(context: Context, message: Message) {
        if (!this.loadedMessages) { this.loadMessages(context) }
        // A message whose messageID is already present is ignored and nothing is saved; a new one
        // goes to the front.
        if (!this.messages.any { it.messageID == message.messageID }) {
            this.messages.add(0, message)
            Petram.storage.saveMessages(context, this.messages)
        }
    }

    fun readMessage(context: Context, message: Message) {
        if (!this.loadedMessages) { this.loadMessages(context) }
        // An already-read message is neither tracked nor saved again, so opening it twice logs one
        // event.
        if (!message.read) {
            message.markAsRead()
            Petram.analytics.track(AnalyticEvent.messageOpened(context, message))
            Petram.storage.saveMessages(context, this.messages)
        }
    }

    fun deleteMessage(context: Context, message: Message) {
        if (!this.loadedMessages) { this.loadMessages(context) }
        // indexOf matches by equals, so the list must hold an element equal to the given message.
        val index = this.messages.indexOf(message)
        if (index != -1) {
            this.messages.removeAt(index)
            Petram.storage.saveMessages(context, this.messages)
        }
    }

    fun loadMessages(context: Context) {
        if (this.loadedMessages) { return }
        this.messages = Petram.storage.loadMessages(context)
        this.loadedMessages = true
    }

    fun clearMessages(context: Context) {
        if (!this.loadedMessages) { this.loadMessages(context) }
        // When nothing is held, storage is not cleared.
        if (this.messages.isEmpty()) { return }
        this.messages = arrayListOf()
        Petram.storage.clearMessages(context)
    }

    fun logout(context: Context) {
        this.clearMessages(context)
    }
}
