package cache

import b2.g_2

/**
 * Cache entry pairing an image vector with the configuration flags
 * it was loaded with.
 */
internal data class ImageVectorEntry(
    val imageVector: g_2,
    val configFlags: Int
)
