/*
 * Draws the app's primary-coloured button with a white "Start" label, or a small white spinner in
 * its place while loading. It is disabled while loading or when isDisabled is set, so onClick
 * cannot fire during a pending action.
 */
package app.components

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.colors.AppColors

/** The primary action button: "Start", or a spinner while [isLoading]. */
@Composable
fun StartButton(onClick: () -> Unit, modifier: Modifier = Modifier, isLoading: Boolean = false, isDisabled: Boolean = false) {
    // While disabled, clicks are ignored and Material3 draws its own disabled colours instead of
    // AppColors.primary.
    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = !isLoading && !isDisabled,
        colors = ButtonDefaults.buttonColors(containerColor = AppColors.primary, contentColor = Color.White)
    ) {
        if (isLoading) {
            CircularProgressIndicator(Modifier.size(24.dp), color = Color.White, strokeWidth = 2.dp)
        } else {
            Text("Start", fontSize = 16.sp)
        }
    }
}
