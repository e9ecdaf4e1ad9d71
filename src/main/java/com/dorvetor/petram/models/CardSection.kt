/*
 * A titled group of label/value rows shown on a card.
 */
package com.dorvetor.petram.models

class CardSection(val title: String?, val items: Array<CardSectionItem>)
