package cache

import android.content.res.Resources

/**
 * Cache key composed of theme instance and resource ID.
 */
internal data class Key(
    val theme: Resources.Theme,
    val id: Int
)
