/*
 * Exercises the app's push handling under Robolectric. The first test checks that the manifest
 * routes the messaging event to EuroFirebaseMessagingService. It then checks that a received
 * message becomes notification 1325 on channel 9905, that tapping it opens MainActivity, and that
 * a message without a notification part is still posted. The second test signs in, then waits
 * until the app has put the messaging token into Constant.deviceToken and into the Firestore users
 * document of the signed-in uid, and has subscribed to the "all" topic.
 */
package com.renrotor.eurocareerapp

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.RemoteMessage
import com.renrotor.eurocareerapp.service.EuroFirebaseMessagingService
import com.renrotor.eurocareerapp.ui.MainActivity
import com.renrotor.eurocareerapp.util.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class PushTest : AppTest() {

    @Test
    fun messageToTheDeclaredServiceShowsANotificationThatOpensTheApp() {
        val declared = context.packageManager.queryIntentServices(Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.packageName), 0)
        // single() fails when no service or more than one service answers the event, so a second
        // declared receiver also breaks this test.
        assertEquals(EuroFirebaseMessagingService::class.java.name, declared.single().serviceInfo.name)

        val service = Robolectric.setupService(EuroFirebaseMessagingService::class.java)
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("New Application", "Job request on Delivery driver")))

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = shadowOf(manager).getNotification(1325)
        assertEquals("9905", notification.channelId)
        assertEquals("New Application", notification.extras.getString(NotificationCompat.EXTRA_TITLE))
        assertEquals("Job request on Delivery driver", notification.extras.getString(NotificationCompat.EXTRA_TEXT))
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // a message with a data payload only still reaches the user
        service.onMessageReceived(RemoteMessage(null))
        // The second post reuses id 1325 and replaces the first, so a null title shows it was
        // posted; a dropped message would leave "New Application" there.
        assertNull(shadowOf(manager).getNotification(1325).extras.getString(NotificationCompat.EXTRA_TITLE))
    }

    @Test
    fun jobsListSubscribesToAllAndStoresTheDeviceToken() {
        launchSignedIn()
        val token = FirebaseMessaging.getInstance().getToken().result
        waitFor("device token") { Constant.deviceToken?.takeIf { it == token } }
        assertTrue(FirebaseMessaging.getInstance().topics.contains("all"))
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        val stored = FirebaseFirestore.getInstance().collection("users").document(uid).get()
        // isComplete guards the read because result throws on a Task that is still running.
        assertEquals(token, waitFor("stored token") { stored.takeIf { it.isComplete }?.result?.get("token") })
    }
}
