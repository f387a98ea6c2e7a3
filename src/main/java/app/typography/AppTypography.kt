package app.typography

import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp

/** The app's text styles, as the onboarding screens use them. */
object AppTypography {
    val bodyText = TextStyle(fontSize = 16.sp, lineHeight = 24.sp)
    val captionText = TextStyle(fontSize = 12.sp, lineHeight = 16.sp)
}
