/*
 * Turns ExoPlayer callbacks for the intro video into onboarding events. Reaching the ended state
 * or any playback error calls onVideoCompleted. A position jump, such as a seek, that lands at or
 * past INTRO_PAUSE_POINT_MS pauses the player and calls onVideoPausePoint. The pausedState flag,
 * which is shared with the polling PausePointWatcher that registers this listener, makes that
 * pause happen only once.
 */
package app.screens

import androidx.compose.runtime.MutableState
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import app.onboarding.OnboardingState

// Playback position (ms) at which the intro stops for the phone number step
internal const val INTRO_PAUSE_POINT_MS = 27300L

class IntroPlayerListener(
    private val onVideoCompleted: () -> Unit,
    private val player: ExoPlayer,
    private val onboardingState: OnboardingState,
    private val onVideoPausePoint: () -> Unit,
    private val pausedState: MutableState<Boolean>
) : Player.Listener {
    override fun onPlaybackStateChanged(playbackState: Int) {
        if (playbackState == Player.STATE_ENDED) {
            onVideoCompleted()
        }
    }

    override fun onPlayerError(error: PlaybackException) {
        println("IntroVideoScreen: ExoPlayer error: ${error.message}, skipping to complete")
        onVideoCompleted()
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo,
        newPosition: Player.PositionInfo,
        reason: Int
    ) {
        // Unlike the watcher's polling window, this check accepts any position from the pause
        // point onward, so a jump well past it still stops playback.
        if (player.currentPosition >= INTRO_PAUSE_POINT_MS && !pausedState.value) {
            if (onboardingState is OnboardingState.VideoPlaying) {
                println("IntroVideoScreen: Pause point reached (listener)")
                pausedState.value = true
                player.pause()
                onVideoPausePoint()
            }
        }
    }
}
