/*
 * Robolectric tests of the signed-in screens: the jobs grid, search, the filter dialog, job
 * details, applying, the profile with logout, and opening the CV by file type. Each test starts
 * through launchSignedIn against BackendStub serving a jobs file; some stop it first and restart
 * it on the same port with other jobs. RecyclerView binds only rows on screen, so the helpers
 * scroll to a row and poll until its holder exists before reading it.
 */
package com.renrotor.eurocareerapp

import android.app.AlertDialog
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.rajat.pdfviewer.PdfViewerActivity
import com.renrotor.eurocareerapp.db.UserPreferences
import com.renrotor.eurocareerapp.ui.fragments.jobs.fragment.jobdetail.JobDetailsFragment
import com.renrotor.eurocareerapp.util.Constant
import java.io.File
import java.net.URLEncoder
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class JobsTest : AppTest() {
    /**
     * Looked up on each access because a test may recreate the activity.
     */
    private val jobs get() = activity.findViewById<RecyclerView>(R.id.rv_jobs)

    /**
     * Returns the titles in adapter order; for example, four jobs give four scroll-and-wait steps,
     * one per position.
     */
    private fun titles() = (0 until jobs.adapter!!.itemCount).map {
        jobs.scrollToPosition(it)
        waitFor("row $it") { jobs.findViewHolderForAdapterPosition(it) }.itemView.findViewById<TextView>(R.id.tv_jobTitle).text.toString()
    }

    /**
     * Needs at least one item, so the empty-list test waits on tv_no_items instead.
     */
    private fun loadedJobs() = waitFor("jobs") { jobs.adapter?.takeIf { it.itemCount > 0 } }

    private fun openJob(position: Int): JobDetailsFragment {
        loadedJobs()
        jobs.scrollToPosition(position)
        waitFor("row $position") { jobs.findViewHolderForAdapterPosition(position) }.itemView.performClick()
        waitForScreen(R.id.jobDetailsFragment)
        // The details fragment is the nav host's primary navigation fragment once it is shown.
        return waitFor("details") { navFragment() as? JobDetailsFragment }
    }

    private fun navFragment() = navHost.childFragmentManager.primaryNavigationFragment

    @Test
    fun listShowsEveryJobInTwoColumnsWithTheChosenFlag() {
        // Written through the editor MyApplication.onCreate set up; flag 1 is Austria.
        Constant.editor!!.putInt("selectedFlag", 1).apply()
        launchSignedIn()
        loadedJobs()
        // The order follows stubs/backend/jobs.json.
        assertEquals(listOf("Waiter in a Vienna hotel", "Cook for a seaside restaurant", "Delivery driver", "Nurse, part time"), titles())
        assertEquals(2, (jobs.layoutManager as GridLayoutManager).spanCount)
        // The loading dialog shown during the request is dismissed once the jobs arrive.
        assertFalse("loading dialog hidden", ShadowDialog.getLatestDialog().isShowing)
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.tv_no_items).visibility)
        val row = jobs.findViewHolderForAdapterPosition(0)!!.itemView
        // Province followed by the time label; isFullJob 1 reads as Full time.
        assertEquals("Wien - Full time", row.findViewById<TextView>(R.id.textView4).text.toString())
        val flag = activity.findViewById<ImageView>(R.id.img_selectedFlag).drawable
        assertEquals(R.drawable.ic_austria_full_flag, shadowOf(flag).createdFromResId)
    }

    @Test
    fun emptyListShowsNoItems() {
        // Stops the default backend before serving an empty array on the same port.
        backend.stop()
        serve(File.createTempFile("jobs", ".json").apply { writeText("[]") })
        launchSignedIn()
        waitFor("no items") { activity.findViewById<TextView>(R.id.tv_no_items).takeIf { it.visibility == View.VISIBLE } }
        assertEquals(0, jobs.adapter!!.itemCount)
    }

    @Test
    fun refusedOrUnreachableBackendIsShown() {
        launchSignedIn()
        // The token is replaced after launch; recreating the activity reloads the jobs, and the
        // interceptor sends the new token.
        runBlocking { UserPreferences(context).saveToken("expired-token") }
        activity.recreate()
        // The backend's refusal text comes from the "message" field of its error body, which
        // handleApiError shows.
        waitForToast("Invalid or missing token")

        backend.stop()
        activity.recreate()
        // With the backend stopped there is no HTTP answer, so the failure counts as a network
        // error.
        waitForToast("Please check your internet connection")
    }

    @Test
    fun searchMatchesPartOfTheTitleIgnoringCase() {
        // one more job, with no title, which no search matches
        backend.stop()
        // replaceFirst inserts the new job at the start of the array, making five jobs.
        serve(File.createTempFile("jobs", ".json").apply { writeText(File("stubs/backend/jobs.json").readText().replaceFirst("[", "[{\"id\": 5, \"imageUrl\": \"\"},")) })
        launchSignedIn()
        loadedJobs()
        // Upper case still matches "Vienna", and the untitled job is left out.
        type(R.id.et_jobSearch, "VIENNA")
        assertEquals(listOf("Waiter in a Vienna hotel"), titles())
        type(R.id.et_jobSearch, "")
        // Clearing the search brings back all five jobs, including the untitled one.
        assertEquals(5, jobs.adapter!!.itemCount)
    }

    @Test
    fun filterByCountryProvincePositionAndTimeThenClear() {
        // the user chose EU, so each dialog opens on it
        runBlocking { UserPreferences(context).saveCountry("EU") }
        launchSignedIn()
        loadedJobs()
        // Each call reopens the filter dialog and sets every control before applying.
        fun filter(country: Int, province: String?, position: String, fullTime: Boolean) {
            click(R.id.filter)
            val dialog = waitFor("filter dialog") { ShadowDialog.getLatestDialog() as? AlertDialog }
            dialog.findViewById<Spinner>(R.id.spinner).setSelection(country, false)
            // Lets the province list refill for the chosen country before a province is picked.
            waitFor("idle") { true }
            if (province != null) dialog.findViewById<Spinner>(R.id.spinnerProvince).apply {
                // first throws if no entry has that label, which fails the test at once.
                setSelection((0 until adapter.count).first { adapter.getItem(it) == province }, false)
            } else assertEquals(View.GONE, dialog.findViewById<View>(R.id.provincell).visibility)
            dialog.findViewById<Spinner>(R.id.spinnerJobPosition).apply {
                setSelection((0 until adapter.count).first { adapter.getItem(it) == position }, false)
            }
            dialog.findViewById<RadioButton>(if (fullTime) R.id.radio_fullJob else R.id.radio_PartTime).isChecked = true
            waitFor("idle") { true }
            dialog.findViewById<View>(R.id.btn_applyFilter).performClick()
            waitFor("idle") { true }
        }

        // Country index 0, province Wien, position Konobar and full time match only the waiter
        // job.
        filter(0, "Wien", "Konobar", true)
        assertEquals(listOf("Waiter in a Vienna hotel"), titles())
        // The clear link appears once a filter is applied.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_clearFilter).visibility)
        // the hidden province picker leaves no province to match
        filter(2, null, "Prikaži sve", false)
        assertEquals(listOf("Nurse, part time"), titles())
        // Country index 1 with any province and position, part time, leaves the cook job.
        filter(1, "Prikaži sve", "Prikaži sve", false)
        assertEquals(listOf("Cook for a seaside restaurant"), titles())
        // The next dialog shows Full time, so Full time is what it applies.
        filter(0, "Prikaži sve", "Vozač", true)
        assertEquals(listOf("Delivery driver"), titles())

        // Clearing restores all four jobs and makes the link invisible again.
        click(R.id.tv_clearFilter)
        assertEquals(4, jobs.adapter!!.itemCount)
        assertEquals(View.INVISIBLE, activity.findViewById<View>(R.id.tv_clearFilter).visibility)
    }

    @Test
    fun detailsShowTheTappedJobAndBackReturns() {
        launchSignedIn()
        openJob(0)
        assertEquals("Waiter in a Vienna hotel", activity.findViewById<TextView>(R.id.jobTitle).text.toString())
        assertEquals("Serving guests in the hotel restaurant, morning and evening shifts.", activity.findViewById<TextView>(R.id.jobDescription).text.toString())
        assertEquals("AUSTRIA", activity.findViewById<TextView>(R.id.country).text.toString())
        assertEquals("Wien", activity.findViewById<TextView>(R.id.province).text.toString())
        assertEquals("Konobar", activity.findViewById<TextView>(R.id.jobPostion).text.toString())
        // The first job's imageUrl lists two comma-separated images.
        assertEquals(2, activity.findViewById<RecyclerView>(R.id.rv_jobDetail).adapter!!.itemCount)
        click(R.id.back)
        waitForScreen(R.id.jobsFragment)

        // one image with no trailing comma is shown; no image hides the row
        openJob(2)
        assertEquals(1, activity.findViewById<RecyclerView>(R.id.rv_jobDetail).adapter!!.itemCount)
        click(R.id.back)
        waitForScreen(R.id.jobsFragment)
        openJob(3)
        assertEquals(View.GONE, activity.findViewById<TextView>(R.id.province).visibility)
        assertEquals(View.GONE, activity.findViewById<RecyclerView>(R.id.rv_jobDetail).visibility)
    }

    @Test
    fun applySendsTheApplicationNotifiesTheAdminAndThanks() {
        // Written before launch so the details screen's view model can read the admin's device
        // token.
        FirebaseFirestore.getInstance().collection("admin").document("token").set(mapOf("token" to "admin-device"))
        val userId = launchSignedIn("${baseUrl}files/cv.pdf")
        val details = openJob(1)
        assertEquals("admin-device", details.viewModel.adminToken)
        // the screen reads the saved id and CV url asynchronously before apply can send them
        fun field(name: String) = JobDetailsFragment::class.java.getDeclaredField(name).apply { isAccessible = true }.get(details)
        // Apply is clicked only after both values are loaded.
        waitFor("saved id and CV url") { (field("userId") == userId && field("fileUrl") != "").takeIf { it } }
        click(R.id.btn_applyJob)
        waitForScreen(R.id.jobApplyFragment)
        assertTrue(ShadowToast.showedToast("Application sent"))
        // The job at position 1 has id 2. userId and jobId compare as Long and by as Int, matching
        // how BackendStub records them.
        assertEquals(listOf(mapOf("userId" to userId.toLong(), "jobId" to 2L, "cvUrl" to "${baseUrl}files/cv.pdf", "by" to userId)), backend.applications)
        // back on the details, the application already handled is not handled again
        activity.onBackPressedDispatcher.onBackPressed()
        waitForScreen(R.id.jobDetailsFragment)
        waitFor("idle") { true }
        // After back, the earlier apply result does not send the screen forward again.
        assertEquals(R.id.jobDetailsFragment, nav.currentDestination?.id)
        // A new click still applies and opens the thank-you screen.
        click(R.id.btn_applyJob)
        waitForScreen(R.id.jobApplyFragment)
        click(R.id.button2)
        waitForScreen(R.id.jobsFragment)
    }

    @Test
    fun profileShowsTheUserAndLogoutClearsEverything() {
        launchSignedIn()
        // Saved after launch; the profile reads the country when it opens.
        runBlocking { UserPreferences(context).saveCountry("CROATIA") }
        click(R.id.img_profile)
        waitForScreen(R.id.userDetailFragment)
        // Polls until the user loaded from users/{id} fills the email field.
        waitFor("user") { activity.findViewById<TextView>(R.id.et_email).text.toString().ifEmpty { null } }
        // The last name and city come from the account that launchSignedIn created.
        assertEquals("Horvat", activity.findViewById<TextView>(R.id.et_lastname).text.toString())
        assertEquals("Zagreb", activity.findViewById<TextView>(R.id.et_city).text.toString())
        assertEquals("CROATIA", activity.findViewById<TextView>(R.id.et_country).text.toString())

        click(R.id.logout)
        waitForScreen(R.id.signInFragment)
        // Logout signs out of FirebaseAuth and clears the saved session.
        assertNull(FirebaseAuth.getInstance().currentUser)
        // The token is cleared asynchronously, so the read is polled.
        waitFor("cleared") { runBlocking { UserPreferences(context).accessToken.first() == null }.takeIf { it } }
        assertNull(runBlocking { UserPreferences(context).accessId.first() })
    }

    @Test
    fun openCvPicksTheViewerByExtension() {
        // Each call launches a new activity for a new account whose CV has the given extension.
        fun openCv(extension: String) {
            launchSignedIn("${baseUrl}files/cv.$extension")
            click(R.id.img_profile)
            waitForScreen(R.id.userDetailFragment)
            waitFor("user") { activity.findViewById<TextView>(R.id.et_email).text.toString().ifEmpty { null } }
            click(R.id.bt_openCv)
            waitFor("idle") { true }
        }
        // An upper-case extension still picks the PDF viewer activity.
        openCv("PDF")
        val pdf = shadowOf(activity).nextStartedActivity
        assertEquals(PdfViewerActivity::class.java.name, pdf.component!!.className)

        openCv("docx")
        waitForScreen(R.id.docxFragment)
        val page = shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data
        // The docx page carries the CV URL in URL-encoded form.
        assertTrue(page.contains(URLEncoder.encode("${baseUrl}files/cv.docx", "UTF-8")))

        openCv("png")
        waitForScreen(R.id.imageViewerFragment)

        openCv("txt")
        // An extension with no viewer only shows a toast.
        waitForToast("Invalid file format")
    }
}
