package assets

import app.di.AppContextHolder
import model.Emotion

/** The character's pictures: all_assets/<emotion folder>/ under the app's assets. */
object EmotionAssets {
    /** A picture of emotion (a path under file:///android_asset/), other than avoidPath when the folder has another. */
    fun pickImage(emotion: Emotion, avoidPath: String?): String {
        val folder = "all_assets/${emotion.folder}"
        val files = try {
            AppContextHolder.applicationContext.assets.list(folder)?.toList()
        } catch (e: Exception) {
            null
        }.orEmpty()
        val paths = files.map { "$folder/$it" }
        return paths.filter { it != avoidPath }.ifEmpty { paths }.randomOrNull() ?: "$folder/photo-1.webp"
    }
}
