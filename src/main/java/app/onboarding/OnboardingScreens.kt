package app.onboarding

import android.Manifest
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.platform.SoftwareKeyboardController
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.colors.AppColors
import app.components.StartButton
import app.typography.AppTypography
import coil3.compose.AsyncImage
import kotlinx.coroutines.delay
import model.AssetRef
import kotlin.math.PI
import kotlin.math.sin
import kotlin.random.Random

/**
 * Crossfades to the image of [asset]: its alternate image while that is enabled and set,
 * otherwise its default image.
 */
@Composable
fun showCharacterAnimation(asset: AssetRef, modifier: Modifier) {
    Box(modifier, contentAlignment = Alignment.Center) {
        // Alternate image only while it is enabled and set, else the default one.
        val alternatePath = if (asset.isTyping) asset.typingPath else null
        // With the alternate image disabled or unset, path is used, so path must always
        // name an existing asset.
        val resourcePath = alternatePath ?: asset.path
        Crossfade("file:///android_asset/$resourcePath", animationSpec = tween(600), label = "character_crossfade") { path ->
            AsyncImage(path, "Character emotion", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
        }
    }
}

/**
 * Lays out a row with a translucent card holding the text field, then a send button.
 * focusRequester is applied to the field only when it is non-null.
 */
@Composable
fun ChatInputBar(
    text: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    enabled: Boolean,
    focusRequester: FocusRequester?,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier.fillMaxWidth().padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Frosted glass base card
        Box(
            Modifier.weight(1f).clip(RoundedCornerShape(24.dp)).background(Color.White.copy(alpha = 0.3f))
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = Alignment.CenterStart
        ) {
            // Placeholder while the text is empty
            if (text.isEmpty()) {
                Text("Type a message...", style = TextStyle(color = Color.White.copy(alpha = 0.6f)))
            }
            // Text field; enabled does not gate it, only the send button.
            BasicTextField(
                text,
                onValueChange,
                Modifier.fillMaxWidth().then(if (focusRequester != null) Modifier.focusRequester(focusRequester) else Modifier),
                textStyle = LocalTextStyle.current.copy(color = Color.White),
                singleLine = true,
                cursorBrush = SolidColor(Color.White)
            )
        }
        // Send button, enabled only with non-blank text
        val buttonEnabled = enabled && text.trim().isNotBlank()
        IconButton(
            onClick = onSend,
            modifier = Modifier.size(48.dp).clip(CircleShape)
                .background(if (buttonEnabled) Color(0xFF4A90E2) else Color.White.copy(alpha = 0.2f)),
            enabled = buttonEnabled
        ) {
            Icon(Icons.AutoMirrored.Filled.Send, "Send", tint = Color.White.copy(alpha = if (buttonEnabled) 1f else 0.5f))
        }
    }
}

/** Draws [particleCount] randomly placed particles, redrawn from an endlessly repeating time value. */
@Composable
fun ParticleBackground(modifier: Modifier = Modifier, particleCount: Int = 40) {
    // The list is built once, so positions survive later passes.
    val particles = remember {
        List(particleCount) {
            Particle().apply {
                x = Random.nextFloat()
                y = Random.nextFloat()
                // Example with every nextFloat() at 0.5: radius 0.5*3+1.5 = 3.0 and speedX
                // (0.5-0.5)*0.015 = 0.
                radius = Random.nextFloat() * 3.0f + 1.5f
                speedX = (Random.nextFloat() - 0.5f) * 0.015f
                // speedY spans -0.005 when nextFloat() is 0 to -0.035 when it is 1. Example at 0.5:
                // -0.015-0.005 = -0.02.
                speedY = -Random.nextFloat() * 0.03f - 0.005f
                // Example at 0.5: twinkleSpeed 0.5*0.35+0.1 = 0.275.
                twinkleSpeed = Random.nextFloat() * 0.35f + 0.1f
                // Phase is nextFloat() times a full turn of 2π, e.g. 0.5 gives π.
                phase = Random.nextFloat() * 2.0f * PI.toFloat()
            }
        }
    }
    val time = rememberInfiniteTransition().animateFloat(
        0.0f,
        1000.0f,
        infiniteRepeatable(tween(100000, easing = LinearEasing), RepeatMode.Restart)
    )
    // The canvas reads the time value while drawing, so each new time value yields a fresh drawing.
    Canvas(modifier.fillMaxSize()) {
        val t = time.value
        particles.forEach { p ->
            p.y += p.speedY * 0.016666668f
            p.x += p.speedX * 0.016666668f
            // Both values wrap within [-0.05, 1.05]. A particle that re-enters at the bottom gets
            // a new random x.
            if (p.y < -0.05f) { p.y = 1.05f; p.x = Random.nextFloat() }
            if (p.x < -0.05f) { p.x = 1.05f }
            if (p.x > 1.05f) { p.x = -0.05f }
            // The wave stays in [0, 1], and the resulting alpha is clamped to that range.
            val wave = sin((p.phase + t).toDouble()).toFloat() * 0.5f + 0.5f
            val color = Color.White.copy(alpha = (p.twinkleSpeed * wave).coerceIn(0f, 1f))
            drawCircle(color, p.radius, Offset(size.width * p.x, size.height * p.y))
        }
    }
}

/**
 * Column with a message card, a start button at least 200 wide, and a hint line below it.
 */
@Composable
fun DownloadPrompt(onStartDownload: () -> Unit, modifier: Modifier = Modifier) {
    Column(
        modifier.fillMaxWidth().padding(horizontal = 32.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Message card
        Box(
            Modifier.fillMaxWidth().background(Color.White.copy(alpha = 0.85f), RoundedCornerShape(28.dp))
                .padding(horizontal = 24.dp, vertical = 20.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                "I need to download my personality\n(~2.2 GB)",
                color = AppColors.primaryText,
                textAlign = TextAlign.Center,
                lineHeight = 24.sp,
                style = AppTypography.bodyText.copy(fontSize = 16.sp)
            )
        }
        // The card for the message is closed before the button, so the button and hint are
        // siblings of the card, not children of it.
        StartButton(onStartDownload, Modifier.widthIn(min = 200.dp), false, false)
        Text(
            "You can close the app anytime",
            color = AppColors.secondaryText,
            textAlign = TextAlign.Center,
            style = AppTypography.captionText.copy(fontSize = 13.sp)
        )
    }
}

/**
 * Shows a form: sets [visible], then focuses its field and shows the keyboard once the field is
 * composed (the entrance animation takes 500 ms).
 */
private suspend fun FormEntranceEffect(
    focusRequester: FocusRequester,
    keyboard: SoftwareKeyboardController?,
    visible: MutableState<Boolean>,
) {
    visible.value = true
    delay(500)
    focusRequester.requestFocus()
    keyboard?.show()
}

/**
 * The first-name form ("NameInputDialog"): keeps the entered name in state, starting empty. Its
 * content is shown through an animated visibility driven by a flag that starts false.
 */
@Composable
fun SubmitForm(
    onSubmit: (String) -> Unit,
    isLoading: Boolean,
    errorMessage: String?,
    modifier: Modifier = Modifier,
) {
    val nameState = remember { mutableStateOf("") }
    val keyboard = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }
    val visible = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { FormEntranceEffect(focusRequester, keyboard, visible) }
    val submit = SubmitClickHandler(isLoading, keyboard, onSubmit, nameState, 0)
    // Content fades and slides in while visible; the exit is a separate fade.
    AnimatedVisibility(
        visible.value,
        modifier,
        enter = fadeIn(tween(500)) + slideInVertically(tween(500)) { it / 2 },
        exit = fadeOut(tween(300))
    ) {
        // The button is enabled only when not busy and the trimmed name has at least 2
        // characters. For example, " a " trims to length 1 and is disabled, while "Al"
        // is enabled.
        val canSubmit = !isLoading && nameState.value.trim().length >= 2
        FormContent(errorMessage, isLoading, canSubmit, submit, 200.dp, 20.dp) {
            BasicTextField(
                value = nameState.value,
                onValueChange = { nameState.value = it },
                modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                enabled = !isLoading,
                textStyle = AppTypography.bodyText.copy(color = AppColors.primaryText, fontSize = 16.sp),
                keyboardOptions = KeyboardOptions(capitalization = KeyboardCapitalization.Words, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submit() }),
                singleLine = true,
                decorationBox = { NameFieldDecoration(nameState.value, it) }
            )
        }
    }
}

/**
 * Same flow as SubmitForm ("PhoneInputDialog"), but the field holds a phone number with the "+91"
 * prefix, and its arrow opens a menu of country codes, whose open flag starts false.
 */
@Composable
fun PhoneNumberForm(
    onSubmit: (String) -> Unit,
    isLoading: Boolean,
    errorMessage: String?,
    modifier: Modifier = Modifier,
) {
    // Field value starts with the "+91" prefix, selection placed after it
    val phoneState = remember { mutableStateOf(TextFieldValue("+91", TextRange(3))) }
    var menuExpanded by remember { mutableStateOf(false) }
    val keyboard = LocalSoftwareKeyboardController.current
    val focusRequester = remember { FocusRequester() }
    val visible = remember { mutableStateOf(false) }
    LaunchedEffect(Unit) { FormEntranceEffect(focusRequester, keyboard, visible) }
    val submit = SubmitClickHandler(isLoading, keyboard, onSubmit, phoneState, 1)
    // Phone input card fades and slides in while visible
    AnimatedVisibility(
        visible.value,
        modifier,
        enter = fadeIn(tween(500)) + slideInVertically(tween(500)) { it / 2 },
        exit = fadeOut(tween(300))
    ) {
        // The rule here is stricter than in the name form. The trimmed text must have more
        // than 3 characters, so "abc" is disabled and "abcd" is enabled.
        val canSubmit = !isLoading && phoneState.value.text.trim().length > 3
        FormContent(errorMessage, isLoading, canSubmit, submit, 220.dp, 16.dp) {
            BasicTextField(
                value = phoneState.value,
                onValueChange = { phoneState.value = it },
                modifier = Modifier.fillMaxWidth().focusRequester(focusRequester),
                enabled = !isLoading,
                textStyle = AppTypography.bodyText.copy(color = AppColors.primaryText, fontSize = 16.sp),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone, imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = { submit() }),
                singleLine = true,
                decorationBox = { innerTextField ->
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                        // The drop-down arrow opens the country menu and hides the keyboard.
                        Icon(
                            Icons.Filled.ArrowDropDown,
                            "Select Country",
                            Modifier.size(24.dp).clickable { menuExpanded = true; keyboard?.hide() },
                            tint = AppColors.secondaryText
                        )
                        // 4 units of space between the icon and the text field.
                        Spacer(Modifier.width(4.dp))
                        Box(Modifier.weight(1f)) { innerTextField() }
                    }
                }
            )
            // The dropdown is composed inside the field box. Closing it, or picking a code, puts
            // the focus and the keyboard back on the field.
            DropdownMenu(
                menuExpanded,
                onDismissRequest = { menuExpanded = false; focusRequester.requestFocus(); keyboard?.show() },
                modifier = Modifier.heightIn(max = 300.dp)
            ) {
                CountryCodes.countryCodes.forEach { (label, code) ->
                    DropdownMenuItem(
                        text = { Text("$label $code") },
                        onClick = {
                            phoneState.value = TextFieldValue(code, TextRange(code.length))
                            menuExpanded = false
                            focusRequester.requestFocus()
                            keyboard?.show()
                        }
                    )
                }
            }
        }
    }
}

// ═══════════════════════════════════════════════════════════
// NOTIFICATION PERMISSION REQUEST
// ═══════════════════════════════════════════════════════════

/**
 * On API 33 and above registers a permission launcher with the activity result registry and
 * launches it once; below that, reports through a launched effect instead.
 */
@Composable
fun RequestNotificationPermission(onPermissionResult: (Boolean) -> Unit) {
    // Only from API 33 are notifications gated behind a runtime permission, so older devices never
    // build a launcher.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission(), onPermissionResult)
        LaunchedEffect(Unit) { launcher.launch(Manifest.permission.POST_NOTIFICATIONS) }
    } else {
        // Below API 33 the result is reported through this effect, started on the first
        // pass with the onPermissionResult given then.
        LaunchedEffect(Unit) { onPermissionResult(true) }
    }
}
