/*
 * A map point held as a latitude and longitude pair.
 */
package com.dorvetor.petram.models.components

class MapLocation(val lat: Double, val lng: Double)
