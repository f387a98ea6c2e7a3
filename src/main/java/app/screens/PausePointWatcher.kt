/*
 * Watches intro playback for the pause point in two ways. It registers an IntroPlayerListener for
 * end, error and jump events, then polls the position until its coroutine is cancelled. Both share
 * pausedState, so whichever sees the point first pauses the player and calls onVideoPausePoint.
 */
package app.screens

import androidx.compose.runtime.MutableState
import androidx.media3.exoplayer.ExoPlayer
import app.onboarding.OnboardingState
import kotlinx.coroutines.delay

class PausePointWatcher(
    private val player: ExoPlayer,
    private val onboardingState: OnboardingState,
    private val onVideoPausePoint: () -> Unit,
    private val onVideoCompleted: () -> Unit,
    private val pausedState: MutableState<Boolean>
) {
    // Polls the playback position every 100 ms and pauses once the pause window is reached
    suspend fun run() {
        player.addListener(
            IntroPlayerListener(
                onVideoCompleted,
                player,
                onboardingState,
                onVideoPausePoint,
                pausedState
            )
        )
        delay(100L)

        while (true) {
            val pos = player.currentPosition
            // The window runs from 27300 up to 27999 ms. At 27400 it pauses and at 28100 it does
            // not, which leaves jumps past the window to the listener.
            if (pos in INTRO_PAUSE_POINT_MS..<INTRO_PAUSE_POINT_MS + 700L
                && !pausedState.value && onboardingState is OnboardingState.VideoPlaying
            ) {
                println("IntroVideoScreen: Pause point reached at ${pos}ms")
                pausedState.value = true
                player.pause()
                onVideoPausePoint()
            }
            delay(100L)
        }
    }
}
