package com.google.firebase.messaging

import android.app.NotificationChannel
import android.app.NotificationManager

/**
 * The app's notification channels: z() for the model download, a() for a reply being generated,
 * C() for push messages; D(), q() and A() set the download and inference channels up.
 */
object a_2 {
    @JvmStatic
    fun z() = NotificationChannel("model_download_channel", "Model download", NotificationManager.IMPORTANCE_LOW)

    @JvmStatic
    fun a() = NotificationChannel("inference_channel", "AI inference", NotificationManager.IMPORTANCE_LOW)

    @JvmStatic
    fun C() = NotificationChannel("offline_ai_girlfriend_channel", "Messages", NotificationManager.IMPORTANCE_HIGH)

    @JvmStatic
    fun D(channel: NotificationChannel) {
        channel.description = "Progress of the AI model download"
    }

    @JvmStatic
    fun q(channel: NotificationChannel) {
        channel.description = "Shown while a reply is being generated"
    }

    @JvmStatic
    fun A(channel: NotificationChannel) {
        channel.setShowBadge(false)
    }
}
