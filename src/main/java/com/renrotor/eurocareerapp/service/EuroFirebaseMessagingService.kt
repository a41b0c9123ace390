/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification that
 * opens MainActivity when tapped. onMessageReceived reads the title and body from the message's
 * notification payload and passes them to sendNotification. sendNotification builds the
 * notification, registers its channel on Android O and later, and posts it under a single fixed
 * id. onCreate and onNewToken only write to the log.
 */
package com.renrotor.eurocareerapp.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.renrotor.eurocareerapp.R
import com.renrotor.eurocareerapp.ui.MainActivity
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class EuroFirebaseMessagingService : FirebaseMessagingService() {


    companion object {
        private val TAG = "SittersFirebaseMessagingService"
    }

    override fun onCreate() {
        super.onCreate()
        Log.d("TAGApp", "SittersFirebaseMessagingService created")
    }


    /**
     * A data-only message carries no notification payload; it is shown with no title or body.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {

        super.onMessageReceived(remoteMessage)
        Log.d("TAGApp", "onMessageReceived: " + remoteMessage.notification?.title)
        sendNotification(remoteMessage.notification?.title, remoteMessage.notification?.body)
    }

    private fun sendNotification(messageTitle: String?, messageBody: String?) {
        val intent = Intent(this, MainActivity::class.java)
        // If MainActivity is already in the task, the activities above it are cleared rather than
        // a new copy being stacked on top of them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request code 0 with the same intent means every notification reuses one PendingIntent,
        // and FLAG_IMMUTABLE supplies the mutability flag that Android 12 and later require.
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_IMMUTABLE
        )


        // This id must match the channel created below, because on Android O and later a
        // notification is only shown on a channel that exists.
        val channelId = "9905"
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(messageTitle)
            .setContentText(messageBody)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26, and recreating an existing channel keeps its
        // importance. From O on, the channel's IMPORTANCE_DEFAULT decides behaviour, so
        // setPriority(HIGH) takes effect only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(
                NotificationChannel(channelId, "euro", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }

        // Because the id is fixed, each new message replaces the previous notification instead of
        // adding another one.
        notificationManager.notify(1325, notificationBuilder.build())
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d("TAGApp", "New FCM Token - $token")
    }


}
