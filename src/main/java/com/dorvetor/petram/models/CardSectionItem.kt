/*
 * One label/value row of a card section; either side may be null.
 */
package com.dorvetor.petram.models

class CardSectionItem(val label: String?, val value: String?)
