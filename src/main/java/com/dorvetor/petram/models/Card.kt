package com.dorvetor.petram.models

/** front and back are HTML documents. */
class Card(
    val cardId: String,
    val name: String,
    val templateId: String,
    val front: String,
    val back: String?,
    val sections: Array<CardSection?>?
) {
    fun hasBack(): Boolean = !back.isNullOrEmpty()
}
