// The start command (see README): the backend stand-in on this machine (AppTest starts it), then MainActivity as
// the launcher starts it, under Robolectric; prints the screen it comes to.
package backend

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.renrotor.eurocareerapp.AppTest
import com.renrotor.eurocareerapp.R
import org.junit.Test

class StartApp : AppTest() {
    @Test
    fun start() {
        launch()
        waitFor("the splash to end") { nav.currentDestination?.id?.takeIf { it != R.id.splashFragment } }
        println("Screen: " + context.resources.getResourceEntryName(nav.currentDestination!!.id))
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView) println("  [${view.javaClass.simpleName}] ${view.text.ifEmpty { view.hint ?: "" }}")
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
