/*
 * Shows the sign-in screen: a day or night room picture chosen by the local hour, a light dark
 * tint, particles and a logo, above one button that runs Google sign-in. A tap obtains a Google ID
 * token through Credential Manager, exchanges it for a Firebase user and passes that user's email
 * and uid to onSignInClick. The remembered isSigningIn flag gates the button for the whole flow.
 * It is cleared on every failure path but left set after success.
 */
package app.screens

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import app.onboarding.LoginContentLambda
import app.onboarding.ParticleBackground
import coil3.compose.rememberAsyncImagePainter
import coil3.request.ImageRequest
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.lorvevia.offlineaigirlfriend.R
import java.util.Calendar
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

@Composable
fun LoginScreen(onSignInClick: (String, String) -> Unit, modifier: Modifier = Modifier) {
    val context = LocalContext.current
    val scope: CoroutineScope = rememberCoroutineScope()
    val auth = remember { FirebaseAuth.getInstance() }
    // Evaluated once when the screen enters composition. Hours 6 through 17 inclusive count as
    // day: at 17:59 the hour is 17 and the day room shows, while at 18:00 it switches to night.
    // The picture does not change while the screen stays composed.
    val isDay = remember {
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        hour in 6..17
    }
    val roomResId = if (isDay) R.drawable.room_day else R.drawable.room_night
    Box(modifier = modifier.fillMaxSize()) {
        Image(
            painter = rememberAsyncImagePainter(
                ImageRequest.Builder(context)
                    .data(roomResId)
                    .build()
            ),
            contentDescription = "Room Background",
            contentScale = ContentScale.Crop,
            modifier = Modifier.fillMaxSize()
        )
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.1f))
        )
        ParticleBackground()
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Column(
                modifier = Modifier.offset(y = (-40).dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(R.drawable.login),
                    contentDescription = "Login",
                    modifier = Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .offset(y = 20.dp),
                    contentScale = ContentScale.Fit
                )
                // Remembered inside the Column, so it lives as long as this part of the tree. It
                // is also passed to the button content.
                val isSigningIn = remember { mutableStateOf(false) }
                Button(
                    modifier = Modifier
                        .fillMaxWidth(0.85f)
                        .height(56.dp)
                        .graphicsLayer(rotationZ = 0f),
                    shape = RoundedCornerShape(16.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = Color.White,
                        contentColor = Color.Black
                    ),
                    contentPadding = PaddingValues(
                        start = 24.dp,
                        top = 12.dp,
                        end = 24.dp,
                        bottom = 12.dp
                    ),
                    onClick = {
                        if (!isSigningIn.value) {
                            // Set before the coroutine starts, so a second tap while the first
                            // attempt is still suspended is ignored by the check above.
                            isSigningIn.value = true
                            scope.launch {
                                try {
                                    val credentialManager = CredentialManager.create(context)
                                    val webClientId =
                                        context.getString(R.string.default_web_client_id)
                                    // The placeholder check only warns with a toast. The request
                                    // below is still built with that value, and the flow goes on.
                                    if (webClientId == "YOUR_WEB_CLIENT_ID") {
                                        Toast.makeText(
                                            context,
                                            "Please set default_web_client_id in strings.xml",
                                            Toast.LENGTH_LONG
                                        ).show()
                                    }
                                    // Filtering by authorized accounts is off, so every Google
                                    // account on the device is offered, not only those that signed
                                    // in before. Auto-select lets the picker return without asking
                                    // when a single choice qualifies. The server client id becomes
                                    // the audience of the ID token that Firebase checks.
                                    val googleIdOption = GetGoogleIdOption.Builder()
                                        .setFilterByAuthorizedAccounts(false)
                                        .setServerClientId(webClientId)
                                        .setAutoSelectEnabled(true)
                                        .build()
                                    val request =
                                        GetCredentialRequest.Builder().addCredentialOption(
                                            googleIdOption
                                        ).build()
                                    // Suspends until the user picks an account. Cancelling the
                                    // sheet or having no credential throws, and the catch below
                                    // turns that into a toast and a cleared flag.
                                    val response =
                                        credentialManager.getCredential(
                                            request = request, context = context
                                        )
                                    val credential =
                                        response.credential
                                    // Google ID tokens arrive as a CustomCredential tagged with
                                    // this type. Any other credential ends the attempt silently
                                    // with the flag cleared.
                                    if (credential is CustomCredential && credential.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
                                        val googleIdTokenCredential =
                                            GoogleIdTokenCredential.createFrom(
                                                credential.data
                                            )
                                        // Only the ID token is passed; the access token argument
                                        // is null.
                                        val firebaseCredential =
                                            GoogleAuthProvider.getCredential(
                                                googleIdTokenCredential.idToken,
                                                null
                                            )
                                        // await turns the Firebase Task into a suspension and
                                        // rethrows its failure, so a rejected token lands in the
                                        // catch.
                                        val authResult =
                                            auth.signInWithCredential(firebaseCredential).await()
                                        val user = authResult.user
                                        if (user != null) {
                                            // A user without an email is reported with an empty
                                            // string. The flag stays true here, so further taps do
                                            // nothing.
                                            onSignInClick(user.email ?: "", user.uid)
                                        } else {
                                            isSigningIn.value = false
                                        }
                                    } else {
                                        isSigningIn.value = false
                                    }
                                } catch (e: Exception) {
                                    // Every exception from the steps above, including Credential
                                    // Manager and Firebase failures, is logged and shown briefly
                                    // with its message. It also releases the button for another
                                    // try.
                                    e.printStackTrace()
                                    Toast.makeText(
                                        context,
                                        "Sign in failed: " + e.message,
                                        Toast.LENGTH_SHORT
                                    ).show()
                                    isSigningIn.value = false
                                }
                            }
                        }
                    }
                ) {
                    LoginContentLambda(isSigningIn)
                }
            }
        }
    }
}
