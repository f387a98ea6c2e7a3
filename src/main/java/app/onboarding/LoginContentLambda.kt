package app.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.colors.AppColors
import app.typography.AppTypography
import com.lorvevia.offlineaigirlfriend.R

/**
 * The placeholder decoration of the first-name field: "Your name" while [name] is empty.
 */
@Composable
fun NameFieldDecoration(name: String, innerTextField: @Composable () -> Unit) {
    // Placeholder while the field is empty
    if (name.isEmpty()) {
        Text(
            "Your name",
            style = AppTypography.bodyText.copy(color = AppColors.secondaryText.copy(alpha = 0.5f), fontSize = 16.sp)
        )
    }
    // The field itself is composed in both branches, after the placeholder.
    // Without this call there would be no editable text.
    innerTextField()
}

/** A Submit button's content: while [isSubmitting], a 24-size spinner replaces the "Submit" label. */
@Composable
fun SubmitButtonLabel(isSubmitting: Boolean) {
    if (isSubmitting) {
        CircularProgressIndicator(Modifier.size(24.dp), color = Color.White)
    } else {
        Text("Submit", color = Color.White, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * The Google sign-in button's content, a centred row: the logo and "Sign in with Google", or a
 * spinner and "Signing in..." while [isSigningIn] is true.
 */
@Composable
fun LoginContentLambda(isSigningIn: State<Boolean>) {
    // The row fills the full width with content centred horizontally, so the label
    // and logo stay centred.
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both branches keep the same 24-size icon and 12-width gap.
        if (isSigningIn.value) {
            CircularProgressIndicator(Modifier.size(24.dp), color = Color.Black, strokeWidth = 2.dp)
            Spacer(Modifier.width(12.dp))
            Text("Signing in...", fontSize = 16.sp, fontWeight = FontWeight.Medium)
        } else {
            Image(painterResource(R.drawable.google_logo), "Google Logo", Modifier.size(24.dp))
            Spacer(Modifier.width(12.dp))
            Text("Sign in with Google", fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }
    }
}
