package com.dorvetor.petram.models

/** Size of the image in pixels. */
class ImageDetails(val width: Int, val height: Int)
