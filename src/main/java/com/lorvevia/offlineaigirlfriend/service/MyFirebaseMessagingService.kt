/*
 * Turns each incoming data message into a custom high-priority notification. The title, body,
 * optional image URL and optional prompt come from the data map. The prompt rides along in an
 * intent to MainActivity, which moves it into pendingPrompt. The notification uses collapsed and
 * expanded RemoteViews layouts, and its id comes from the current time, so messages usually do not
 * replace each other.
 */
package com.lorvevia.offlineaigirlfriend.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lorvevia.offlineaigirlfriend.MainActivity
import com.lorvevia.offlineaigirlfriend.R

class MyFirebaseMessagingService : FirebaseMessagingService() {
    
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        
        // Messages with an empty data map show nothing from this method.
        if (remoteMessage.data.isNotEmpty()) {
            val title = remoteMessage.data["title"] ?: "New Message"
            val body = remoteMessage.data["body"] ?: ""
            val imageUrl = remoteMessage.data["image"]
            val prePrompt = remoteMessage.data["pre_sent_prompt"]

            val intent = Intent(this, MainActivity::class.java).apply {
                // The extra is set only when the payload carries a prompt, so a plain notification
                // opens MainActivity without one.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                if (prePrompt != null) {
                    putExtra("pre_sent_prompt", prePrompt)
                }
            }
            
            // A request code of its own, so that each notification keeps its own prompt extra
            val pendingIntent = PendingIntent.getActivity(
                this,
                System.currentTimeMillis().toInt(),
                intent,
                PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
            )

            // The collapsed and expanded layouts get the same title and body.
            val collapsedView = RemoteViews(packageName, R.layout.notification_romantic_collapsed)
            collapsedView.setTextViewText(R.id.tvTitle, title)
            collapsedView.setTextViewText(R.id.tvBody, body)

            val expandedView = RemoteViews(packageName, R.layout.notification_romantic_expanded)
            expandedView.setTextViewText(R.id.tvTitle, title)
            expandedView.setTextViewText(R.id.tvBody, body)

            val notificationBuilder = NotificationCompat.Builder(this, "offline_ai_girlfriend_channel")
                .setSmallIcon(R.mipmap.logo)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setStyle(NotificationCompat.DecoratedCustomViewStyle())
                .setCustomContentView(collapsedView)
                .setCustomBigContentView(expandedView)

            // The image is fetched synchronously on the thread that runs this callback. The
            // builder holds expandedView and is built only at the end, so a bitmap set here still
            // appears. On any failure the image view keeps its layout setting.
            if (!imageUrl.isNullOrEmpty()) {
                try {
                    val url = java.net.URL(imageUrl)
                    val bitmap = url.openConnection().getInputStream().use { android.graphics.BitmapFactory.decodeStream(it) }
                    expandedView.setImageViewBitmap(R.id.ivBigPicture, bitmap)
                    expandedView.setViewVisibility(R.id.ivBigPicture, android.view.View.VISIBLE)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Runs on every message; creating a channel whose id already exists does not reset
            // that channel.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                val channel = NotificationChannel("offline_ai_girlfriend_channel", "Messages", NotificationManager.IMPORTANCE_HIGH)
                manager.createNotificationChannel(channel)
            }
            
            // The milliseconds are truncated to an Int, so two messages in the same millisecond
            // share an id and the later one replaces the first.
            manager.notify(System.currentTimeMillis().toInt(), notificationBuilder.build())
        }
    }

    /**
     * Only calls super; the token is not stored here.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
