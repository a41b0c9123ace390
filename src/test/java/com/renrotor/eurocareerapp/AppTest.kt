/*
 * Base class for the app tests. Before each test it clears the saved session, signs out of
 * FirebaseAuth and starts BackendStub on the port of the manifest's api_base_url. The app's
 * Retrofit services therefore reach BackendStub without any change. The helpers launch
 * MainActivity, find views and the NavController, and poll through waitFor while idling the main
 * looper. account() and launchSignedIn() create users directly through FirebaseAuth and the
 * backend's register endpoint, skipping the registration screen.
 */
package com.renrotor.eurocareerapp

import android.content.Context
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.EditText
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import backend.BackendStub
import com.google.firebase.auth.FirebaseAuth
import com.renrotor.eurocareerapp.db.UserPreferences
import com.renrotor.eurocareerapp.ui.MainActivity
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Each test runs the app against the backend stand-in, started on the port of the manifest's api_base_url. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    /**
     * Replaced by serve, which some tests call again after stopping the default backend.
     */
    lateinit var backend: BackendStub
    /**
     * Set by launch; every view lookup goes through it.
     */
    lateinit var activity: MainActivity
    val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Read from the same meta-data as AppModule, so the tests and the app use the same server.
     */
    val baseUrl: String
        get() = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData.getString("api_base_url")!!

    /** Starts the backend stand-in with the jobs of jobsFile. */
    fun serve(jobsFile: File) {
        // Only the port of baseUrl is used; start returns the running BackendStub.
        backend = BackendStub(jobsFile).start(baseUrl.toHttpUrl().port)
    }

    @Before
    fun startBackend() {
        // Clears the session left by an earlier test, so the splash screen starts signed out.
        runBlocking { UserPreferences(context).clear() }
        FirebaseAuth.getInstance().signOut()
        // The path is relative to the test's working directory.
        serve(File("stubs/backend/jobs.json"))
        // A device starts the manifest's providers with the app; Robolectric starts one when it is first asked for.
        context.contentResolver.acquireContentProviderClient("com.renrotor.eurocareerapp.com.squareup.picasso")?.close()
    }

    @After
    fun stopBackend() = backend.stop()

    /**
     * Tries up to 400 times. Each try idles the main looper, returns the first non-null value and
     * otherwise sleeps 10 ms, so it waits at least about 4 s. A predicate is usually turned into a
     * value with takeIf, which gives null until it holds.
     */
    fun <T : Any> waitFor(what: String, value: () -> T?): T {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    fun launch(): MainActivity {
        // setup() takes the activity through create, start, resume and visible, so the nav host
        // exists when this returns.
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        return activity
    }

    val navHost: NavHostFragment
        get() = activity.supportFragmentManager.findFragmentById(R.id.fragmentUserAccess) as NavHostFragment

    val nav: NavController
        get() = navHost.navController

    /**
     * The resource name, not the number, goes into the timeout message.
     */
    fun waitForScreen(id: Int) = waitFor("screen ${context.resources.getResourceName(id)}") { nav.currentDestination?.id?.takeIf { it == id } }

    /**
     * showedToast matches any toast since the last ShadowToast.reset, not only the newest one.
     */
    fun waitForToast(text: String) = waitFor("toast $text") { ShadowToast.showedToast(text).takeIf { it } }

    fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /**
     * performClick runs the listener synchronously; any work it starts still needs waitFor.
     */
    fun click(id: Int) = activity.findViewById<android.view.View>(id).performClick()

    /** An account as registration leaves it: in the auth stand-in and the backend. Returns (token, user id). */
    fun account(email: String = "${UUID.randomUUID()}@example.com", password: String = "secret1", fileUrl: String = "${baseUrl}files/cv.pdf"): Pair<String, Int> {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, password)
        // The fields are those registration sends; profile tests check lastName and city from
        // here.
        val body = JSONObject(mapOf("email" to email, "password" to password, "name" to "ana", "firstName" to "Ana",
            "lastName" to "Horvat", "phoneNo" to "0911234567", "dob" to "1990-05-01", "city" to "Zagreb", "fileUrl" to fileUrl)).toString()
        val request = Request.Builder().url(baseUrl + "register").post(body.toRequestBody("application/json".toMediaType())).build()
        // Executed synchronously on the test thread; the answer carries accessToken and userId.
        val answer = JSONObject(OkHttpClient().newCall(request).execute().body!!.string())
        return answer.getString("accessToken") to answer.getInt("userId")
    }

    /** Launches the app for a user who signed in before: the splash goes straight to the jobs list. */
    fun launchSignedIn(fileUrl: String = "${baseUrl}files/cv.pdf"): Int {
        val (token, id) = account(fileUrl = fileUrl)
        // Saved before launch so the splash screen finds a session and goes to the jobs list.
        runBlocking {
            UserPreferences(context).saveToken(token)
            UserPreferences(context).saveId(id)
            UserPreferences(context).saveFileUrl(fileUrl)
        }
        launch()
        waitForScreen(R.id.jobsFragment)
        return id
    }
}
