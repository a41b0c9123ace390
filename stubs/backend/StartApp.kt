// The start command (see README): the backend stand-in on this machine, then MainActivity as the launcher
// starts it, under Robolectric; prints the screen it comes to.
package backend

import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.navigation.fragment.NavHostFragment
import androidx.test.core.app.ApplicationProvider
import com.renrotor.eurocareerapp.R
import com.renrotor.eurocareerapp.ui.MainActivity
import java.io.File
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val url = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData.getString("api_base_url")!!
        val backend = BackendStub(File("stubs/backend/jobs.json")).start(url.toHttpUrl().port)
        app.contentResolver.acquireContentProviderClient("${app.packageName}.com.squareup.picasso")?.close()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val nav = (activity.supportFragmentManager.findFragmentById(R.id.fragmentUserAccess) as NavHostFragment).navController
        var waited = 0
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (nav.currentDestination?.id == R.id.splashFragment && waited++ < 300)
        println("Screen: " + app.resources.getResourceEntryName(nav.currentDestination!!.id))
        show(activity.window.decorView)
        backend.stop()
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("  [${view.javaClass.simpleName}] ${view.text.ifEmpty { view.hint ?: "" }}")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
