/*
 * Wraps the optional image details of an asset, and nothing else.
 */
package com.dorvetor.petram.models

class AssetDetails(val image: ImageDetails?)
