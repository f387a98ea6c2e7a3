package fcm

import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/** Logs the result of Firebase Messaging's topic subscription (kind 0) or token request (kind 1). */
class TopicListener<T>(private val kind: Int) : OnCompleteListener<T> {
    override fun onComplete(task: Task<T>) {
        when {
            !task.isSuccessful -> Log.w("FCM", if (kind == 0) "Topic subscription failed" else "Fetching the token failed", task.exception)
            kind == 0 -> Log.d("FCM", "Subscribed to topic")
            else -> Log.d("FCM", "FCM token: ${task.result}")
        }
    }
}
