// Stand-in for Firebase Cloud Messaging (needs Google Play services, which these machines lack): one device
// token for this install and the subscribed topics, in memory. Only the members the app calls.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseMessaging private constructor() {
    private val token = UUID.randomUUID().toString()
    val topics: MutableSet<String> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    fun subscribeToTopic(topic: String): Task<Void> {
        topics.add(topic)
        return Tasks.forResult(null)
    }

    fun getToken(): Task<String> = Tasks.forResult(token)

    companion object {
        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}

/** What the host builds from a push and hands to the messaging service. */
class RemoteMessage(val notification: Notification?) {
    class Notification(val title: String?, val body: String?)
}

/** The service the host delivers messages and new tokens to. */
open class FirebaseMessagingService : Service() {
    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    open fun onNewToken(token: String) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
