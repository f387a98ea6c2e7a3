/*
 * Shows the splash card: a centred column holding a white, rounded card. The top part is an
 * animated wait image loaded by Coil, and the lower part holds a fixed caption and an
 * indeterminate spinner. All sizes come from three spacing values, so corners, paddings and gaps
 * change together. The screen keeps no state of its own and redraws the same content each time.
 */
package app.onboarding

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.colors.AppColors
import app.typography.AppTypography
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import com.lorvevia.offlineaigirlfriend.R

/**
 * Full-width column holding a rounded card with the wait animation, a caption and a progress
 * indicator. The splash: it shows while the start screen is resolved and the model is preloaded.
 */
@Composable
fun LoadingScreen(modifier: Modifier = Modifier) {
    // The context is needed to build the Coil image request for the drawable resource.
    val context = LocalContext.current
    // rememberAsyncImagePainter keeps the painter across recompositions.
    val painter = rememberAsyncImagePainter(ImageRequest.Builder(context).data(R.drawable.wait).build())
    // mediumSpacing sets the card's corner radius and the caption's side padding. largeSpacing
    // pads the outer sides and the caption's bottom. smallSpacing sets the caption's top padding
    // and the gap between the text and the spinner.
    val largeSpacing = 32.dp
    val mediumSpacing = 24.dp
    val smallSpacing = 20.dp
    // Outer column
    Column(
        Modifier.fillMaxWidth().padding(horizontal = largeSpacing),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Rounded card holding the animation and the caption
        Column(
            Modifier.fillMaxWidth()
                .background(Color.White.copy(alpha = 0.95f), RoundedCornerShape(mediumSpacing))
                .clip(RoundedCornerShape(mediumSpacing)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // aspectRatio 0.5625 makes the height the width divided by 0.5625, so 360 dp wide
            // gives 640 dp high, a 9:16 portrait box. Crop fills that box and trims the overflow.
            // Only the top corners are rounded, so the image meets the caption area with a
            // straight edge.
            Image(
                painter, "Loading animation",
                Modifier.fillMaxWidth().aspectRatio(0.5625f).clip(RoundedCornerShape(mediumSpacing, mediumSpacing)),
                contentScale = ContentScale.Crop
            )
            // Caption and progress indicator
            Column(
                Modifier.fillMaxWidth().padding(horizontal = mediumSpacing).padding(top = smallSpacing, bottom = largeSpacing),
                verticalArrangement = Arrangement.spacedBy(smallSpacing),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Copies the shared body style and overrides only the size and weight, so the rest
                // of the style stays as AppTypography defines it.
                Text(
                    "Loading model into memory...",
                    color = AppColors.primaryText,
                    textAlign = TextAlign.Center,
                    style = AppTypography.bodyText.copy(fontSize = 20.sp, fontWeight = FontWeight.Medium)
                )
                // No progress value is passed, so the indicator spins without end instead of
                // showing how far loading has got.
                CircularProgressIndicator(Modifier.size(48.dp), color = AppColors.primary, strokeWidth = 4.dp)
            }
        }
    }
}
