/*
 * Renders the chat screen. ChatScreen watches the view model's UI state and picks one of four
 * outcomes: a full-screen error, a spinner, a download hand-off or ChatContent. ChatContent layers
 * a day or night room image, the character animation, a right-hand message list built from
 * MessageBubble and TypingIndicator, and the input bar. It also holds which image or message is
 * currently open. Tapping an image opens ImageViewerDialog, and tapping an incoming message opens
 * MessageDetailDialog, which writes a report to the realtime database. Input, sending and the
 * promo flag all go through the shared ChatViewModel, so the composables themselves keep only
 * layout, scroll, focus and dialog state.
 */
package app.screens

import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.google.firebase.database.FirebaseDatabase
import com.lorvevia.offlineaigirlfriend.R
import app.chat2.ChatUiState
import app.chat2.ChatViewModel
import app.core.tasks.AppCoroutineBlock
import app.onboarding.ChatInputBar
import app.onboarding.ParticleBackground
import app.onboarding.showCharacterAnimation
import model.ChatMessage
import model.DownloadState
import model.Sender
import java.util.Calendar
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Draws one chat entry. System messages return early as a centered pill. User messages sit
 * right-aligned and type themselves out. Other senders sit left-aligned, and tapping their text
 * opens the report dialog through onReportClick. In the non-system cases an imagePath adds a
 * thumbnail under the text.
 */
@Composable
fun MessageBubble(
    message: ChatMessage,
    onImageClick: (String) -> Unit,
    onReportClick: (ChatMessage) -> Unit
) {
    // System messages are shown centered in a translucent pill
    if (message.sender == Sender.SYSTEM) {
        Box(
            modifier = Modifier.fillMaxWidth().padding(vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color.Black.copy(alpha = 0.3f))
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text(
                    message.text,
                    color = Color.White,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
        // Returning here keeps system messages away from the reveal state, the width cap and the
        // image thumbnail below.
        return
    }

    val isOutgoing = message.sender == Sender.USER
    // Counts how many characters of an outgoing text are shown. The count lives only while this
    // bubble is in composition, so a bubble that leaves the list and comes back starts again from
    // zero and replays the reveal.
    var visibleChars by remember { mutableStateOf(0) }

    if (isOutgoing) {
        // Reveal the outgoing text character by character
        LaunchedEffect(message.id) {
            // Shows one more character every 15 ms, so "Hello" is complete after four waits, about
            // 60 ms. An empty text gives the empty range 1..0, so the loop never runs and the
            // count stays 0.
            for (count in 1..message.text.length) {
                visibleChars = count
                delay(15)
            }
        }
    }

    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = if (isOutgoing) Arrangement.End else Arrangement.Start
        ) {
            // Caps the bubble column at 85% of the available width, for example 306 dp in a 360 dp
            // wide row. The Row's arrangement pushes it right for the user and left for everyone
            // else.
            Column(modifier = Modifier.widthIn(max = this@BoxWithConstraints.maxWidth * 0.85f)) {
                if (isOutgoing) {
                    // take() clamps to the string length, so the count needs no bounds check.
                    // Incoming messages show their full text at once.
                    Text(message.text.take(visibleChars))
                } else {
                    // Tapping incoming text hands the whole message to onReportClick. ChatContent
                    // stores it and shows the report dialog.
                    Text(
                        message.text,
                        modifier = Modifier.padding(horizontal = 8.dp).clickable { onReportClick(message) }
                    )
                }

                message.imagePath?.let { imagePath ->
                    val context = LocalContext.current
                    // Coil decodes the image within a 256 by 256 pixel bound instead of at full
                    // size, and crossfades it in once loaded. Tapping passes the original path, so
                    // the viewer loads the image separately.
                    val painter = rememberAsyncImagePainter(
                        model = ImageRequest.Builder(context)
                            .data(imagePath)
                            .size(256, 256)
                            .crossfade(true)
                            .build()
                    )
                    Image(
                        painter = painter,
                        contentDescription = null,
                        modifier = Modifier.size(160.dp).clickable { onImageClick(imagePath) }
                    )
                }
            }
        }
    }
}

/**
 * This switches on the model state: NeedsDownload triggers the download callback, Error and
 * Loading fill the screen, and Finished shows the chat with an optional promo dialog. The greeting
 * is shown, and initialMessage sent, again whenever initialMessage changes.
 */
@Composable
fun ChatScreen(
    modelPath: String, 
    initialMessage: String?, 
    onShowModelDownload: () -> Unit, 
    modifier: Modifier = Modifier, 
    viewModel: ChatViewModel = viewModel()
) {
    // collectAsState recomposes the screen for every new ChatUiState. Because uiState is a
    // delegated property, the Error branch below casts explicitly instead of relying on a smart
    // cast.
    val uiState by viewModel.uiState.collectAsState()
    val context = LocalContext.current
    // Day background from 6:00 until 17:59
    val isDaytime = remember {
        // The hour is read once on first composition and then remembered. Staying on the screen
        // past 18:00 therefore keeps the day background until the screen leaves composition. For
        // example, hour 17 gives day and hour 18 gives night.
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        hour in 6 until 18
    }
    
    // Show the greeting, and send initialMessage, once the model is started
    LaunchedEffect(initialMessage) {
        // Only initialMessage is a key, so a new modelPath on its own does not re-run this call.
        // It runs on first composition and again whenever initialMessage takes a different value.
        viewModel.initializeModel(modelPath, initialMessage)
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    DisposableEffect(lifecycleOwner) {
        // Each resume of the hosting lifecycle clears every notification this app has posted, so
        // alerts raised while the chat was in the background disappear when the user returns.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_RESUME) {
                NotificationManagerCompat.from(context).cancelAll()
            }
        }
        // The observer is tied to the current lifecycle owner and removed in onDispose. A change
        // of owner, or leaving the screen, removes the old observer before any new one is added.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
    
    when (uiState.modelState) {
        is DownloadState.NeedsDownload -> {
            // Draws nothing. The Unit-keyed effect calls onShowModelDownload once each time this
            // branch enters composition, not on every recomposition while the state stays
            // NeedsDownload.
            LaunchedEffect(Unit) { onShowModelDownload() }
        }
        is DownloadState.Error -> {
            val err = (uiState.modelState as DownloadState.Error).message
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(
                    "Error: $err", 
                    color = Color.Red, 
                    fontSize = 16.sp
                )
            }
        }
        is DownloadState.Loading -> {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
        is DownloadState.Finished -> {
            // Only this branch receives the caller's modifier, so the error and loading views fill
            // the whole screen whatever the caller passed.
            ChatContent(
                modifier = modifier,
                state = uiState,
                viewModel = viewModel,
                isDaytime = isDaytime
            )
            
            // Show promo popup if needed
            if (uiState.showPromoPopup) {
                // Dismissing hides the promo; "Try now" hides it and asks for a selfie.
                PromoDialog(
                    onDismiss = { viewModel.hidePromo() },
                    onTryNow = {
                        viewModel.hidePromo()
                        viewModel.setInputText("Send me a selfie")
                        viewModel.sendInput()
                    }
                )
            }
        }
        else -> {
            // Any other DownloadState falls back to the same spinner as Loading.
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                CircularProgressIndicator()
            }
        }
    }
}

/**
 * Lays out the finished chat and owns its local UI state. Messages and input text come from state,
 * and user actions go back through viewModel.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ChatContent(
    modifier: Modifier,
    state: ChatUiState,
    viewModel: ChatViewModel,
    isDaytime: Boolean
) {
    val context = LocalContext.current
    val listState = rememberLazyListState()
    val density = LocalDensity.current
    var inputBarHeight by remember { mutableStateOf(0.dp) }
    var selectedImage by remember { mutableStateOf<String?>(null) }
    var selectedMessage by remember { mutableStateOf<ChatMessage?>(null) }
    val focusRequester = remember { FocusRequester() }
    val keyboardController = LocalSoftwareKeyboardController.current

    // Runs once on entering composition. It focuses the input field through the FocusRequester
    // handed to ChatInputBar and opens the keyboard. If the keyboard controller is null, only
    // focus is requested.
    LaunchedEffect(Unit) {
        focusRequester.requestFocus()
        keyboardController?.show()
    }

    val imeVisible = WindowInsets.isImeVisible
    // A one-shot flag. The effect below sets it when generation starts or stops or a new last
    // message appears. The scroll effect clears it, so the next request changes the key from false
    // to true again.
    var scrollRequested by remember { mutableStateOf(false) }
    val lastMessage = state.messages.lastOrNull()

    LaunchedEffect(state.isGenerating, lastMessage?.id) {
        scrollRequested = true
    }

    // The typing indicator shows once six seconds have passed since the user's message
    val showTyping = remember { mutableStateOf(false) }
    LaunchedEffect(state.isGenerating, lastMessage?.id) {
        // Either key restarts this coroutine, cancelling the previous run, whenever generation
        // toggles or the last message changes. showTyping is passed in as the state it updates.
        AppCoroutineBlock().enforceMinimumDelay(state, lastMessage, showTyping)
    }

    // Keep the newest message visible
    LaunchedEffect(state.messages.size, scrollRequested, imeVisible) {
        if (state.messages.isNotEmpty()) {
            // Scrolls to the last message rather than to the typing indicator item. It also
            // re-runs when the keyboard opens or closes, so the newest message follows the shifted
            // layout.
            listState.animateScrollToItem(state.messages.lastIndex)
        }
        // Clearing the flag here lets the next request re-trigger this effect.
        scrollRequested = false
    }

    // Picked from isDaytime, which ChatScreen computed a single time on entry.
    val backgroundRes = if (isDaytime) R.drawable.room_day else R.drawable.room_night
    
    // Background with particle effects
    Box(modifier = modifier.fillMaxSize()) {
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(context)
                    .data(backgroundRes)
                    .build()
            ),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // A 10% black scrim over the room picture, drawn beneath the particles and the chat
        // content.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.1f)))
        
        // Particle background effect
        ParticleBackground()
        
        // Content overlay
        Box(modifier = Modifier.fillMaxSize().statusBarsPadding().navigationBarsPadding()) {
            // Anchors the character bottom-left at half the width with a 2:3 aspect, lifted by the
            // measured input bar height so the bar does not cover it. Before the first measurement
            // that lift is 0 dp.
            showCharacterAnimation(
                state.characterState,
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(bottom = inputBarHeight)
                    .fillMaxWidth(0.5f)
                    .aspectRatio(2f / 3f)
            )

            // Messages list
            LazyColumn(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .fillMaxWidth(0.55f)
                    .fillMaxHeight()
                    .padding(start = 8.dp, top = 48.dp, end = 16.dp)
                    .composed {
                        // Fade messages out towards the top edge
                        Modifier
                            .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
                            .drawWithContent {
                                // The list is drawn first, then the gradient rect is applied with
                                // DstIn. DstIn keeps each list pixel scaled by the gradient's
                                // alpha: transparent at the top edge, half visible at 28 dp and
                                // fully opaque from 56 dp down. The offscreen compositing layer
                                // confines this blend to the list instead of the room image behind
                                // it.
                                drawContent()
                                drawRect(
                                    brush = Brush.verticalGradient(
                                        colors = listOf(Color.Transparent, Color.Black),
                                        startY = 0f,
                                        endY = 56.dp.toPx()
                                    ),
                                    blendMode = BlendMode.DstIn
                                )
                            }
                    },
                state = listState,
                contentPadding = PaddingValues(bottom = inputBarHeight),
                verticalArrangement = Arrangement.Bottom
            ) {
                // Items have no keys, so rows are matched by position. Bottom content padding
                // equal to the input bar height keeps the last bubble above the bar, and Bottom
                // arrangement pins a short list to the bottom.
                items(state.messages) { message ->
                    MessageBubble(
                        message = message,
                        onImageClick = { selectedImage = it },
                        onReportClick = { selectedMessage = it }
                    )
                }
                // Show typing indicator while generating reply
                if (showTyping.value) {
                    // Appended after the messages, so the indicator sits below the newest bubble
                    // while showTyping is true.
                    item { TypingIndicator() }
                }
            }

            // Input bar; its measured height is used to lift the character and the list
            Column(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .onSizeChanged { inputBarHeight = with(density) { it.height.toDp() } }
                    .padding(bottom = 6.dp)
            ) {
                // Passes the bar the current input, the view model's setter and send function, a
                // flag that is false while a reply is being generated, and the focus requester
                // that was focused at startup.
                ChatInputBar(
                    state.currentInput,
                    viewModel::setInputText,
                    viewModel::sendInput,
                    !state.isGenerating,
                    focusRequester,
                    Modifier.fillMaxWidth()
                )
                // The bottom padding is applied after onSizeChanged in the chain, so it counts in
                // the reported size, as do this spacer and the disclaimer. For example, a reported
                // height of 168 px at density 2 becomes 84 dp of lift.
                Spacer(modifier = Modifier.height(6.dp))
                Text(
                    "AI generated and can make mistakes",
                    modifier = Modifier.align(Alignment.CenterHorizontally),
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 8.sp
                )
            }
        }

        // The dialog shows while a path is held. Its dismiss clears the path, which removes the
        // dialog on the next recomposition.
        if (selectedImage != null) {
            ImageViewerDialog(imagePath = selectedImage!!, onDismiss = { selectedImage = null })
        }

        if (selectedMessage != null) {
            // MessageDetailDialog is composed fresh each time a message is selected, so its draft
            // text and busy flag start empty for every report.
            MessageDetailDialog(message = selectedMessage!!, onDismiss = { selectedMessage = null })
        }
    }
}

@Composable
fun ImageViewerDialog(imagePath: String, onDismiss: () -> Unit) {
    // usePlatformDefaultWidth = false lets the black backdrop cover the whole window instead of
    // the default dialog width. A back press and a tap anywhere on the backdrop both call
    // onDismiss.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        Box(
            modifier = Modifier.fillMaxSize().background(Color.Black).clickable { onDismiss() },
            contentAlignment = Alignment.Center
        ) {
            // Loads the full image by path with no size bound, scaled to the screen width without
            // cropping.
            Image(
                painter = rememberAsyncImagePainter(imagePath),
                contentDescription = null,
                modifier = Modifier.fillMaxWidth(),
                contentScale = ContentScale.Fit
            )
        }
    }
}

@Composable
fun PromoDialog(onDismiss: () -> Unit, onTryNow: () -> Unit) {
    Dialog(onDismissRequest = onDismiss) {
        // Remembered inside the dialog content, so the expanded text collapses again whenever the
        // dialog is closed and reopened.
        var showFullText by remember { mutableStateOf(false) }

        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(24.dp)) {
                Text("Why this app is not in Play Store", style = MaterialTheme.typography.titleMedium)
                Text("Please make sure to try it offline")
                if (showFullText) {
                    Text("\nGoogle AI girlfriend apps are taking down, so this App might be also taken down.")
                }
                // The dialog has no close button. Leaving without trying goes through
                // onDismissRequest, from a back press or a tap outside, which ChatScreen maps to
                // hiding the promo.
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    TextButton(onClick = { showFullText = !showFullText }) {
                        Text(if (showFullText) "Hide full text" else "Check full text")
                    }
                    TextButton(onClick = onTryNow) {
                        Text("Try now")
                    }
                }
            }
        }
    }
}

@Composable
fun MessageDetailDialog(message: ChatMessage, onDismiss: () -> Unit) {
    // The scope belongs to this dialog's composition, so dismissing the dialog cancels any
    // coroutine still running in it.
    val scope = rememberCoroutineScope()
    var isBusy by remember { mutableStateOf(false) }
    var customText by remember { mutableStateOf("") }
    
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(16.dp)) {
            Column(modifier = Modifier.padding(24.dp)) {
                Text("Report AI Content", style = MaterialTheme.typography.titleMedium)
                Text("Original: ${message.text}")
                OutlinedTextField(
                    value = customText,
                    onValueChange = { customText = it },
                    placeholder = { Text("Describe the issue...") },
                    enabled = !isBusy
                )
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                    // Clear empties only the draft. Cancel closes the dialog without writing
                    // anything.
                    TextButton(onClick = { customText = "" }) { Text("Clear") }
                    TextButton(onClick = { onDismiss() }) { Text("Cancel") }
                    TextButton(
                        onClick = {
                            if (customText.isNotBlank()) {
                                // Reached only for a non-blank draft. Blank or whitespace-only
                                // text makes Submit do nothing and leaves the dialog open.
                                scope.launch {
                                    // While isBusy is set, the text field and Submit are disabled.
                                    // The stored reason is trimmed. setValue replaces anything
                                    // already at reports/<message id>, so a second report on the
                                    // same message overwrites the first.
                                    isBusy = true
                                    // The report goes to the realtime database under the reported message's id
                                    FirebaseDatabase.getInstance().getReference("reports").child(message.id)
                                        .setValue(mapOf("message" to message.text, "reason" to customText.trim()))
                                    // Clears the busy flag, then closes the dialog through
                                    // onDismiss.
                                    isBusy = false
                                    onDismiss()
                                }
                            }
                        },
                        enabled = !isBusy
                    ) { Text("Submit") }
                }
            }
        }
    }
}

@Composable
fun TypingIndicator() {
    // The three dots share one infinite transition. Each keyframe cycle lasts 900 ms, and the dots
    // rise in turn 150 ms apart.
    val transition = rememberInfiniteTransition()
    // Negative values move a dot up. The first dot rises 6 dp by 150 ms, is back down by 300 ms,
    // and rests for the remaining 600 ms. Both initialValue and targetValue are 0, so every cycle
    // starts and ends flat.
    val firstDot by transition.animateFloat(
        initialValue = 0f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            keyframes {
                durationMillis = 900
                0f at 0
                -6f at 150
                0f at 300
            }
        )
    )
    // The same bounce shifted by 150 ms: flat until 150 ms, highest at 300 ms and down again at
    // 450 ms.
    val secondDot by transition.animateFloat(
        initialValue = 0f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            keyframes {
                durationMillis = 900
                0f at 150
                -6f at 300
                0f at 450
            }
        )
    )
    // Shifted another 150 ms, peaking at 450 ms and settling at 600 ms. From 600 ms to 900 ms all
    // three dots rest before the wave repeats.
    val thirdDot by transition.animateFloat(
        initialValue = 0f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            keyframes {
                durationMillis = 900
                0f at 300
                -6f at 450
                0f at 600
            }
        )
    )

    Row(
        modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp)
    ) {
        // A left-aligned bubble, like incoming messages, with a sharper bottom-left corner (4 dp
        // against 20 dp).
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp, 20.dp, 20.dp, 4.dp))
                .background(Color.White.copy(alpha = 0.95f))
                .padding(horizontal = 16.dp, vertical = 14.dp),
            contentAlignment = Alignment.Center
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The y offset moves only the drawn dot, not its 8 dp layout slot, so the bounce
                // does not change the row's or the bubble's size.
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .offset(y = firstDot.dp)
                        .background(Color.Gray, CircleShape)
                )
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .offset(y = secondDot.dp)
                        .background(Color.Gray, CircleShape)
                )
                Box(
                    modifier = Modifier
                        .size(8.dp)
                        .offset(y = thirdDot.dp)
                        .background(Color.Gray, CircleShape)
                )
            }
        }
    }
}
