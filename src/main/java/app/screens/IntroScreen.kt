/*
 * Composes the onboarding intro: a full-screen video of the bundled intro clip, with the phone
 * number form fading in over its bottom edge while the state is PhoneInput or PhoneConfirmation.
 * One ExoPlayer is shared by four parts: the view, a polling watcher that pauses it at the pause
 * point, an effect that resumes it once the phone steps are left, and a dispose effect that
 * releases it. The caller moves onboardingState forward from the pause and completion callbacks.
 */
package app.screens

import android.net.Uri
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.ExoPlayer
import app.onboarding.OnboardingState
import app.onboarding.PhoneNumberForm

@Composable
fun IntroScreen(
    onboardingState: OnboardingState,
    onVideoPausePoint: () -> Unit,
    onVideoCompleted: () -> Unit,
    onPhoneSubmitted: (String) -> Unit,
    isLoading: Boolean,
    errorMessage: String?,
    modifier: Modifier = Modifier
) {
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    // Built once per lifecycle owner, the key that its release below uses. Playback of the raw
    // "intro" resource starts as soon as preparation finishes.
    val exoPlayer = remember(lifecycleOwner) {
        ExoPlayer.Builder(context).build().apply {
            val uri = Uri.parse("android.resource://${context.packageName}/raw/intro")
            setMediaItem(MediaItem.fromUri(uri))
            prepare()
            playWhenReady = true
        }
    }

    // Shared with the watcher and its listener so the pause point fires once. Nothing here resets
    // it, so it stays true for as long as this composition lives.
    val hasReachedPausePoint = remember { mutableStateOf(false) }

    // Keyed only on the player, so the watcher starts once per player and keeps the
    // onboardingState value it was given at that first launch.
    PausePointEffect(
        exoPlayer,
        onboardingState,
        onVideoPausePoint,
        onVideoCompleted,
        hasReachedPausePoint
    )

    // Resumes playback once the phone steps are left
    LaunchedEffect(onboardingState) {
        // Re-runs on every state change. The isPlaying check skips the play call when the player
        // is already running.
        if (onboardingState !is OnboardingState.PhoneInput &&
            onboardingState !is OnboardingState.PhoneConfirmation &&
            !exoPlayer.isPlaying
        ) {
            exoPlayer.play()
        }
    }

    PlayerDisposeEffect(lifecycleOwner, exoPlayer)

    Box(modifier = Modifier.fillMaxSize()) {
        IntroPlayerView(exoPlayer)

        val needsPhone = onboardingState is OnboardingState.PhoneInput || onboardingState is OnboardingState.PhoneConfirmation
        // The modifier argument positions this overlay rather than the outer Box. The overlay sits
        // above the navigation bar and moves up with the keyboard.
        AnimatedVisibility(
            visible = needsPhone,
            modifier = modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .imePadding(),
            enter = fadeIn(tween(600)),
            exit = fadeOut(tween(400))
        ) {
            PhoneNumberForm(
                onSubmit = onPhoneSubmitted,
                errorMessage = errorMessage,
                isLoading = isLoading
            )
        }
    }
}

@Composable
private fun PausePointEffect(
    exoPlayer: ExoPlayer,
    onboardingState: OnboardingState,
    onVideoPausePoint: () -> Unit,
    onVideoCompleted: () -> Unit,
    hasReachedPausePoint: MutableState<Boolean>
) {
    LaunchedEffect(exoPlayer) {
        PausePointWatcher(
            exoPlayer, onboardingState,
            onVideoPausePoint,
            onVideoCompleted,
            hasReachedPausePoint
        ).run()
    }
}

@Composable
private fun PlayerDisposeEffect(
    lifecycleOwner: LifecycleOwner,
    exoPlayer: ExoPlayer
) {
    // Uses the same key as the player's remember, so a new lifecycle owner releases the old player
    // while remember builds a new one.
    DisposableEffect(lifecycleOwner) {
        onDispose {
            exoPlayer.release()
        }
    }
}

@Composable
private fun IntroPlayerView(exoPlayer: ExoPlayer) {
    AndroidView(
        factory = PlayerViewFactory(
            exoPlayer
        ),
        modifier = Modifier.fillMaxSize()
    )
}
