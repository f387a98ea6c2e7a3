/*
 * Runs one of several suspend bodies chosen by kind, casting payload to the type that body needs.
 * Kind 3 releases a chat view model's inference engine on the IO dispatcher by running a nested
 * instance. Kind 5 persists onboarding completion, then publishes the completed state. Kind 13
 * suspends until a one-time Realtime Database read of "versionCode" says whether the installed
 * build is older.
 */
package app.dispatch

import android.content.Context
import app.chat2.ChatViewModel
import com.lorvevia.offlineaigirlfriend.data.inference.LlamaCppInferenceEngine
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlin.coroutines.resume
import app.onboarding.OnboardingViewModel
import app.onboarding.OnboardingState.OnboardingComplete

class MultiBodyCoroutine(val kind: Int, var payload: Any?, var label: Int = 0) {
    /**
     * Returns Unit for kinds 3 and 5 and a Boolean for kind 13; a payload of the wrong type throws
     * ClassCastException.
     */
    suspend fun run(scope: Any?): Any? = when (kind) {
        3 -> {
            val appVm = payload as ChatViewModel
            // Kind 15 has no branch of its own, so the nested instance falls into else and
            // releases the engine.
            withContext(Dispatchers.IO) { MultiBodyCoroutine(15, appVm.inferenceEngine).run(this) }
            Unit
        }
        5 -> {
            val vm = payload as OnboardingViewModel
            println("OnboardingViewModel: [ModelDownload] Marking onboarding as complete...")
            vm.preferences.setOnboardingComplete(true)
            vm.onboardingState.value = OnboardingComplete
            println("OnboardingViewModel: [ModelDownload] Onboarding marked complete")
            println("OnboardingViewModel: [ModelDownload] State changed to: " + vm.onboardingState.value)
            Unit
        }
        13 -> {
            val ctx = payload as Context
            suspendCancellableCoroutine<Boolean> { cont ->
                try {
                    val dbRef = FirebaseDatabase.getInstance().getReference(
                        "versionCode"
                    )
                    val listener = object : ValueEventListener {
                        override fun onDataChange(snapshot: DataSnapshot) {
                            // A missing or non-Long value counts as version 1, so a local build of
                            // 1 is never outdated.
                            val serverVersion = snapshot.getValue() as? Long ?: 1L
                            val pm = ctx.packageManager
                            val packageName = ctx.packageName
                            val packageInfo = pm.getPackageInfo(packageName, 0)
                            val localVersion = packageInfo.longVersionCode
                            // For example, local 5 and server 7 give true; equal versions give
                            // false.
                            val isOutdated = localVersion < serverVersion
                            println("AppNavigation: Version check — local=$localVersion, server=$serverVersion, outdated=$isOutdated")
                            // The isActive check avoids resuming a continuation that was cancelled
                            // or already resumed.
                            if (cont.isActive) cont.resume(isOutdated)
                        }

                        override fun onCancelled(error: DatabaseError) {
                            println("AppNavigation: Firebase RTDB error: ${error.message}")
                            // Read errors resolve to false, treating the app as current.
                            if (cont.isActive) cont.resume(false)
                        }
                    }
                    dbRef.addListenerForSingleValueEvent(listener)

                    // Detaches the listener if the caller cancels before data arrives.
                    cont.invokeOnCancellation { dbRef.removeEventListener(listener) }
                } catch (e: Throwable) {
                    println("AppNavigation: RTDB setup error: ${e.message}")
                    if (cont.isActive) cont.resume(false)
                }
            }
        }
        else -> {
            val engine = payload as LlamaCppInferenceEngine
            engine.release()
        }
    }
}
