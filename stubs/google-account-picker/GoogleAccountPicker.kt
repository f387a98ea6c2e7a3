// Stand-in for the Google account picker that answers androidx.credentials' CredentialManager
// (Google Play services, which is not here). A plain stand-in provider: a request with a Google ID
// option gets a GoogleIdTokenCredential for the account that the run configures with the system
// properties `signin.account.email` and `signin.account.id` (the account's id, the token's `sub`;
// the email when unset). With no account configured it fails with NoCredentialException.
// The library finds it through the `androidx.credentials.CREDENTIAL_PROVIDER_KEY` meta-data in
// AndroidManifest.xml, which it reads where the platform has no credential service.
package stubs.credentials

import android.content.Context
import android.os.CancellationSignal
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.Base64
import java.util.concurrent.Executor
import org.json.JSONObject

class GoogleAccountPicker(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {

    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>
    ) {
        val email = System.getProperty("signin.account.email")
        val clientId = request.credentialOptions.firstNotNullOfOrNull {
            (it as? GetGoogleIdOption)?.serverClientId ?: (it as? GetSignInWithGoogleOption)?.serverClientId
        }
        if (email.isNullOrEmpty() || clientId == null) {
            executor.execute { callback.onError(NoCredentialException("No Google account to sign in with")) }
            return
        }
        // An unsigned JWT naming the account, for the app's client id.
        val claims = JSONObject()
            .put("sub", System.getProperty("signin.account.id") ?: email)
            .put("email", email)
            .put("aud", clientId)
        val idToken = listOf("""{"alg":"none","typ":"JWT"}""", claims.toString())
            .joinToString(".", postfix = ".") {
                Base64.getUrlEncoder().withoutPadding().encodeToString(it.toByteArray())
            }
        val credential = GoogleIdTokenCredential.Builder().setId(email).setIdToken(idToken).build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>
    ) {
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Not offered")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>
    ) {
        executor.execute { callback.onResult(null) }
    }
}
