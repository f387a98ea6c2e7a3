/*
 * Chooses which screen the app shows through one remembered Screen state that starts at Splash and
 * that every navigation writes to. While Splash is shown, a startup resolver picks the first real
 * screen. After that, the onboarding view model's target screen, a chat-readiness check and the
 * screens' own callbacks move it on. The view model gets both the onboarding state and the model
 * download state whenever either one changes. Signing in goes back to Splash so that startup
 * resolution runs again. The file also holds an update-required screen and a network check helper.
 */
package app.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.data.AppRepository
import app.di.AppContextHolder
import app.onboarding.LoadingScreen
import app.onboarding.OnboardingViewModel
import app.screens.ChatScreen
import app.screens.IntroScreen
import app.screens.LoginScreen
import app.screens.ModelDownloadScreen
import app.screens.OnboardingScreen
import kotlinx.coroutines.launch

/**
 * Reads the view model's collected flows on every recomposition, and only the chat screen uses
 * initialMessage.
 */
@Composable
fun AppNavigation(initialMessage: String?) {
    val TAG = "AppNavigation"
    // Both lookups are remembered, so the downloader is built from the preferences value at first
    // composition and is not rebuilt if that value changes later.
    val repository: AppRepository = remember { AppContextHolder.repository }
    val modelDownloader = remember { AppContextHolder.provideModelDownloader(AppContextHolder.preferencesRepository.value) }
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    // Writing this state recomposes the function, and the when block below then renders the
    // matching screen.
    val currentScreen = remember { mutableStateOf<Screen>(Screen.Splash) }

    val onboardingViewModel: OnboardingViewModel = viewModel()
    val onboardingStateFlow = onboardingViewModel.onboardingState.collectAsState()
    val errorMessageFlow = onboardingViewModel.errorMessage.collectAsState()
    val isLoadingFlow = onboardingViewModel.isLoading.collectAsState()

    // Each new download state recomposes and restarts every effect keyed on it.
    val modelStateFlow = modelDownloader.getState().collectAsState()

    // Log every change of the model download state
    LaunchedEffect(modelStateFlow.value) {
        println("$TAG: [Model] DownloadState updated to ${modelStateFlow.value::class.java.simpleName}")
    }

    // Read once and kept, so the chat screen always gets the path as it was at first composition.
    val modelPath = remember { modelDownloader.getModelPath() }

    // Resolve the start screen while the splash shows: on launch, and again after signing in
    LaunchedEffect(currentScreen.value) {
        // Checks run in priority order: a required update blocks login, and login blocks
        // onboarding (StartupScreenResolver).
        if (currentScreen.value == Screen.Splash) {
            // The resolver writes its choice into this holder, and only a non-null result replaces
            // the screen; if it stays null, the splash remains.
            val startScreen = mutableStateOf<Screen?>(null)
            StartupScreenResolver(
                context, modelDownloader, AppContextHolder.preferencesRepository.value,
                coroutineScope, onboardingViewModel, startScreen
            ).resolve()
            // This write restarts the effect, but the Splash check makes that run do nothing for
            // any other screen.
            startScreen.value?.let { currentScreen.value = it }
        }
    }

    // Let the view model react to model and onboarding changes
    LaunchedEffect(modelStateFlow.value, onboardingStateFlow.value) {
        // Keyed on both states, so a download progress update alone is enough to call
        // onStateChanged again.
        onboardingViewModel.onStateChanged(onboardingStateFlow.value, modelStateFlow.value)
    }

    // Follow the screen requested by the onboarding flow
    LaunchedEffect(onboardingStateFlow.value, currentScreen.value) {
        // Because this effect is also keyed on currentScreen, a non-null target is applied again
        // after any other navigation. Example: Login sets Splash while the target is Onboarding,
        // so this run sets Onboarding.
        val target = onboardingStateFlow.value.targetScreen
        if (target != null && target != currentScreen.value) {
            currentScreen.value = target
        }
    }

    // Open the chat once onboarding is done and the model is ready
    LaunchedEffect(onboardingStateFlow.value) {
        // Keyed only on onboarding state, so a model that becomes ready later is checked again
        // only when the onboarding state next changes.
        if (onboardingStateFlow.value.isComplete && modelDownloader.verifyModelFile()) {
            currentScreen.value = Screen.Chat
        }
    }

    LaunchedEffect(currentScreen.value) {
        println("$TAG: [Nav] Current screen: ${currentScreen.value}")
    }

    when (currentScreen.value) {
        Screen.Splash -> {
            println("$TAG: [Render] Rendering Splash screen")
            LoadingScreen()
        }
        Screen.Login -> {
            // Saves the credentials first, then returns to Splash so the resolver chooses the next
            // screen with the user signed in.
            LoginScreen(onSignInClick = { email, uid ->
                coroutineScope.launch {
                    repository.login(email, uid)
                    currentScreen.value = Screen.Splash
                }
            })
        }
        Screen.IntroVideo -> {
            println("$TAG: [Render] Rendering IntroVideo screen")
            IntroScreen(
                onboardingStateFlow.value,
                onboardingViewModel::onVideoPausePointReached,
                onboardingViewModel::onVideoCompleted,
                onboardingViewModel::onPhoneSubmitted,
                isLoadingFlow.value,
                errorMessageFlow.value
            )
        }
        Screen.Onboarding -> {
            println("$TAG: [Render] Rendering Onboarding screen (State: ${onboardingStateFlow.value})")
            OnboardingScreen(
                onboardingStateFlow.value,
                modelStateFlow.value,
                onboardingViewModel::onFirstNameSubmitted,
                // The onboarding screen's download and cancel buttons
                NavigationClickAction(coroutineScope, modelDownloader, onboardingViewModel, 0),
                NavigationClickAction(coroutineScope, modelDownloader, onboardingViewModel, 1),
                errorMessageFlow.value,
                isLoadingFlow.value
            )
        }
        Screen.Chat -> {
            println("$TAG: [Render] Rendering Chat screen")
            // The chat screen's callback cancels any running download before telling the view
            // model and switching back to onboarding.
            ChatScreen(modelPath, initialMessage, {
                coroutineScope.launch {
                    modelDownloader.cancelDownload()
                    onboardingViewModel.onChatAction()
                    currentScreen.value = Screen.Onboarding
                }
            })
        }
        Screen.UpdateRequired -> {
            updateRequiredScreen()
        }
        Screen.ModelDownload -> {
            // Both choices save the user's answer through the repository before acting on the
            // download, and both then open the chat screen.
            ModelDownloadScreen(
                {
                    coroutineScope.launch {
                        repository.setDownloadAccepted(true)
                        modelDownloader.startDownload(modelUrl)
                        currentScreen.value = Screen.Chat
                    }
                },
                {
                    coroutineScope.launch {
                        repository.setDownloadAccepted(false)
                        modelDownloader.cancelDownload()
                        currentScreen.value = Screen.Chat
                    }
                }
            )
        }
    }
}

@Composable
fun updateRequiredScreen() {
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Update Required",
                style = MaterialTheme.typography.headlineMedium
            )
            Text(
                text = "A new version of the app is available. Please update to continue using the app.",
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center
            )
            Button(
                onClick = {
                    // Open the app's store page
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                }
            ) {
                Text("Update")
            }
        }
    }
}

/**
 * Returns true only when the active network reports the INTERNET capability and runs over Wi-Fi,
 * cellular or Ethernet. A network on any other transport, such as Bluetooth, gives false. The
 * INTERNET capability means the network is meant to reach the internet, not that a connection was
 * confirmed. A missing service, no active network, null capabilities or any thrown error all give
 * false.
 */
fun isInternetAvailable(context: android.content.Context): Boolean {
    return try {
        val connectivityManager = context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as? android.net.ConnectivityManager
        // The elvis return leaves the whole function from inside the try, not just this
        // expression.
        val network = connectivityManager?.activeNetwork ?: return false
        val activeNetwork = connectivityManager.getNetworkCapabilities(network) ?: return false
        
        activeNetwork.hasCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET) && (
            activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_WIFI) ||
            activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_CELLULAR) ||
            activeNetwork.hasTransport(android.net.NetworkCapabilities.TRANSPORT_ETHERNET)
        )
    } catch (t: Throwable) {
        println("AppNavigation: isInternetAvailable check failed safely: ${t.message}")
        false
    }
}
