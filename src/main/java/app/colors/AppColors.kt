package app.colors

import androidx.compose.ui.graphics.Color

/** The app's palette, as the onboarding screens use it. */
object AppColors {
    val primary = Color(0xFF4A90E2)
    val primaryText = Color(0xFF212121)
    val secondaryText = Color(0xFF616161)
    val error = Color(0xFFD32F2F)
}
