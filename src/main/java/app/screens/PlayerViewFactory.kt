/*
 * Builds the Android view for the intro: a PlayerView bound to the given player, with playback
 * controls hidden and the video zoomed to fill the view, cropping any edges that do not fit.
 */
package app.screens

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView

class PlayerViewFactory(private val player: ExoPlayer) : (Context) -> PlayerView {
    override fun invoke(ctx: Context): PlayerView {
        val pv =
            PlayerView(ctx)
        pv.player = player
        pv.useController = false
        pv.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        return pv
    }
}
