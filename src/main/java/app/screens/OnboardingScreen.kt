/*
 * Draws the onboarding screens that follow the intro, on a dark background with moving particles.
 * OnboardingScreen chooses its content from two inputs. The onboarding state picks between the
 * first-name form and the download part. Inside the download part, the download state then picks
 * between the progress card and the prompt, with any failure message shown above the prompt. User
 * actions go back to the caller through the callbacks. ModelDownloadScreen uses the same prompt,
 * with a decline button, for users who finished onboarding without the model.
 */
package app.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.colors.AppColors
import app.downloadstate.DownloadFailed
import app.downloadstate.DownloadProgress
import app.downloadstate.DownloadState
import app.downloadstate.DownloadVerifying
import app.onboarding.DownloadPrompt
import app.onboarding.OnboardingState
import app.onboarding.ParticleBackground
import app.onboarding.RequestNotificationPermission
import app.onboarding.SubmitForm
import app.typography.AppTypography

/**
 * The onboarding steps after the intro: the first-name form, then the model download prompt and
 * the download's progress with a cancel button.
 */
@Composable
fun OnboardingScreen(
    state: OnboardingState,
    downloadState: DownloadState,
    onFirstNameSubmitted: (String) -> Unit,
    onStartDownload: () -> Unit,
    onCancelDownload: () -> Unit,
    errorMessage: String?,
    isLoading: Boolean,
    modifier: Modifier = Modifier
) {
    // Ask for notifications (Android 13+) before the download's progress and the messages post any
    RequestNotificationPermission { granted -> println("OnboardingScreen: notification permission granted=$granted") }
    Box(modifier.fillMaxSize().background(Color(0xFF1A2342))) {
        ParticleBackground()
        Box(Modifier.align(Alignment.Center)) {
            // Every state except ModelDownloadPrompt and OnboardingComplete shows the form, so
            // SubmittingFirstName keeps it on screen while isLoading is set.
            if (state !is OnboardingState.ModelDownloadPrompt && state !is OnboardingState.OnboardingComplete) {
                SubmitForm(onFirstNameSubmitted, isLoading, errorMessage)
            } else if (downloadState is DownloadProgress || downloadState is DownloadVerifying) {
                DownloadProgressCard(downloadState, onCancelDownload)
            } else {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // A failed download keeps the prompt below its message, so pressing the prompt
                    // again is the way to retry.
                    if (downloadState is DownloadFailed) {
                        Text(downloadState.message, color = AppColors.error, textAlign = TextAlign.Center)
                    }
                    DownloadPrompt(onStartDownload)
                }
            }
        }
    }
}

/** The model download's progress, or its verification, with a cancel button. */
@Composable
private fun DownloadProgressCard(downloadState: DownloadState, onCancel: () -> Unit) {
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 32.dp)
            .background(Color.White.copy(alpha = 0.85f), RoundedCornerShape(28.dp))
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (downloadState is DownloadProgress) {
            // (progress * 100).toInt() truncates, so a progress of 0.999 shows 99%, not 100%. Byte
            // counts are divided by 1024 × 1024, so 10,485,760 bytes shows as 10 MB.
            val mb = 1024 * 1024
            Text(
                "Downloading my personality… ${(downloadState.progress * 100).toInt()}%",
                color = AppColors.primaryText, style = AppTypography.bodyText
            )
            LinearProgressIndicator(progress = { downloadState.progress }, Modifier.fillMaxWidth(), color = AppColors.primary)
            Text(
                "${downloadState.downloadedBytes / mb} MB / ${downloadState.totalBytes / mb} MB",
                color = AppColors.secondaryText, style = AppTypography.captionText
            )
            // Cancel appears only while bytes are transferring. Verification offers no way to
            // stop.
            TextButton(onClick = onCancel) { Text("Cancel") }
        } else {
            Text("Verifying the download…", color = AppColors.primaryText, style = AppTypography.bodyText)
            // This indicator is given no progress value, so it runs indeterminate through
            // verification.
            LinearProgressIndicator(Modifier.fillMaxWidth(), color = AppColors.primary)
        }
    }
}

/** Offers the model download to a user who has finished onboarding without it. */
@Composable
fun ModelDownloadScreen(onAccept: () -> Unit, onDecline: () -> Unit, modifier: Modifier = Modifier) {
    Box(modifier.fillMaxSize().background(Color(0xFF1A2342)), contentAlignment = Alignment.Center) {
        ParticleBackground()
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            DownloadPrompt(onAccept)
            // Decline only reports the choice through onDecline. The screen itself never changes
            // the onboarding or download state.
            TextButton(onClick = onDecline) { Text("Not now", color = Color.White) }
        }
    }
}
