/*
 * A carousel component holding the image items that CarouselItem lays out in a sideways row.
 */
package com.dorvetor.petram.models.components

import com.dorvetor.petram.models.Component
import com.dorvetor.petram.models.ComponentType

class CarouselComponent(id: String, name: String, type: String, val items: Array<CarouselItemComponent>) : Component(id, name, type) {

    override fun componentType(): ComponentType = ComponentType.Carousel
}
