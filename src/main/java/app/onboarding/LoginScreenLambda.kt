/*
 * Lays out an onboarding form: a padded, centred column holding a row, then an optional error
 * caption. The row has the caller's input field inside a fixed-height rounded white box, beside a
 * round submit button. The caller passes the field as a BoxScope lambda and decides canSubmit and
 * isLoading itself; FormContent only draws from them. SubmitButtonContent supplies the button's
 * spinner or arrow.
 */
package app.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.colors.AppColors
import app.typography.AppTypography

/**
 * The content of the onboarding forms (SubmitForm, PhoneNumberForm): a row with the form's [field]
 * in a rounded white box and a round submit button, then [errorMessage] as a caption.
 */
@Composable
fun FormContent(
    errorMessage: String?,
    isLoading: Boolean,
    canSubmit: Boolean,
    onSubmit: () -> Unit,
    fieldWidth: Dp,
    fieldPadding: Dp,
    field: @Composable BoxScope.() -> Unit,
) {
    // Outer column
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 24.dp, vertical = 32.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Row with the input field and the submit button
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The height is fixed at 56 dp, the same as the button beside it. Width and horizontal
            // padding come from the caller.
            Box(
                Modifier.width(fieldWidth).height(56.dp)
                    .background(Color.White.copy(alpha = 0.85f), RoundedCornerShape(28))
                    .padding(horizontal = fieldPadding),
                contentAlignment = Alignment.Center,
                content = field
            )
            // The background colour and the enabled state both derive from the one canSubmit flag,
            // so they cannot disagree. When disabled, the background is the primary colour at 40%
            // alpha.
            IconButton(
                onClick = onSubmit,
                modifier = Modifier.size(56.dp)
                    .background(if (canSubmit) AppColors.primary else AppColors.primary.copy(alpha = 0.4f), CircleShape),
                enabled = canSubmit
            ) {
                // isLoading changes only what the button shows. Clicks depend on canSubmit alone,
                // so a caller that wants no submits while loading must fold that into canSubmit.
                SubmitButtonContent(isLoading)
            }
        }
        // Any non-null message is shown as an error caption, even an empty one.
        if (errorMessage != null) {
            Text(
                errorMessage,
                Modifier.fillMaxWidth().background(AppColors.error.copy(alpha = 0.1f), RoundedCornerShape(12.dp))
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                color = AppColors.error,
                textAlign = TextAlign.Center,
                style = AppTypography.captionText
            )
        }
    }
}

/** The round submit button's content: a spinner while [isLoading], else an arrow. */
@Composable
fun SubmitButtonContent(isLoading: Boolean) {
    // The spinner is 24 dp with a 2 dp stroke, in the same white as the arrow's tint.
    if (isLoading) {
        CircularProgressIndicator(Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
    } else {
        Icon(Icons.AutoMirrored.Filled.ArrowForward, "Submit", tint = Color.White)
    }
}
