/*
 * Robolectric tests of the account flows: the first screen shown, sign-in, registration with CV
 * pick and upload, terms, password reset and country choice. AppTest gives each test cleared
 * preferences, a signed-out FirebaseAuth and a fresh BackendStub. Each test then drives views by
 * id and polls through waitFor, because network answers and navigation arrive asynchronously.
 */
package com.renrotor.eurocareerapp

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.CheckBox
import android.widget.ImageView
import android.view.View
import com.google.android.material.button.MaterialButton
import com.renrotor.eurocareerapp.db.UserPreferences
import com.renrotor.eurocareerapp.util.Constant
import java.io.File
import java.net.URL
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class AccountTest : AppTest() {
    /**
     * A new UserPreferences is built on each access; each instance reads the same stored values.
     */
    private val preferences get() = UserPreferences(context)

    /**
     * Reaches registration through the sign-in screen's sign-up link.
     */
    private fun openRegistration() {
        launch()
        waitForScreen(R.id.signInFragment)
        click(R.id.tv_signUp)
        waitForScreen(R.id.registrationFragment)
    }

    @Test
    fun startWithoutAccountShowsSignIn() {
        launch()
        waitForScreen(R.id.signInFragment)
        assertEquals("Sign in", activity.findViewById<MaterialButton>(R.id.btnRest).text.toString())
    }

    @Test
    fun startSignedInShowsJobs() {
        // launchSignedIn already waits for the jobs screen, so reaching that screen is the whole
        // check.
        launchSignedIn()
    }

    @Test
    fun signInNeedsBothFieldsAndTheRightPasswordThenSavesTheSession() {
        val email = "sign.in@example.com"
        // A .docx URL, unlike launchSignedIn's default .pdf, shows that the saved file URL comes
        // from this account.
        val (_, id) = account(email, "secret1", "${baseUrl}files/cv.docx")
        launch()
        waitForScreen(R.id.signInFragment)
        type(R.id.et_name, email)
        click(R.id.btnRest)
        // Idles the main looper once; with the password empty, the click shows no toast.
        waitFor("idle") { true }
        assertEquals(null, ShadowToast.getLatestToast())

        type(R.id.etPassword, "wrong-password")
        click(R.id.btnRest)
        // FirebaseAuth refuses the password and the app stays on sign-in.
        waitForToast("Wrong email or password")
        assertEquals(R.id.signInFragment, nav.currentDestination?.id)

        type(R.id.etPassword, "secret1")
        click(R.id.btnRest)
        // On success the token, user id and the account's file URL are all saved.
        waitForScreen(R.id.jobsFragment)
        assertTrue(ShadowToast.showedToast("Signed in"))
        runBlocking {
            assertNotNull(preferences.accessToken.first())
            assertEquals(id, preferences.accessId.first())
            assertEquals("${baseUrl}files/cv.docx", preferences.accessFileUrl.first())
        }
    }

    @Test
    fun registerChecksEachRuleThenUploadsTheCvAndCreatesTheAccount() {
        openRegistration()
        // An empty form fails the first check, before any other rule.
        click(R.id.btn_update)
        waitForToast("Please enter all details & upload cv")

        // The password "abc" is too short, so the password rule can be tested once the CV is
        // picked.
        mapOf(R.id.et_name to "marko", R.id.et_firstname to "Marko", R.id.et_lastname to "Kovač", R.id.et_email to "marko@example.com",
            R.id.et_password to "abc", R.id.et_phone to "0987654321", R.id.et_dob to "1992-03-04", R.id.et_city to "Split")
            .forEach { (field, text) -> type(field, text) }
        // Its contents are compared later with what the uploaded URL serves.
        val cv = File(context.cacheDir, "cv.pdf").apply { writeText("%PDF-1.4 Marko's CV") }
        // The permission is granted first so the click opens the picker instead of asking for
        // permission.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        click(R.id.uploadCv)
        // The captured picker intent is answered with the file's URI, as if the user had picked
        // it.
        val picker = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(cv)))
        assertEquals("cv.pdf", activity.findViewById<MaterialButton>(R.id.uploadCv).text.toString())
        // the picked file's path arrives asynchronously; until then the fields check fails first
        waitFor("password rule") {
            // The click repeats on each poll until the password toast appears.
            click(R.id.btn_update)
            ShadowToast.showedToast("Password must be greater then 6 characters").takeIf { it }
        }

        type(R.id.et_password, "secret1")
        click(R.id.btn_update)
        // The terms rule is checked only after the password passes.
        waitForToast("Please accept terms & conditions")

        activity.findViewById<CheckBox>(R.id.checkBox2).isChecked = true
        click(R.id.btn_update)
        waitForScreen(R.id.chooseCountryFragment)
        runBlocking {
            assertNotNull(preferences.accessToken.first())
            // The first account in a fresh BackendStub gets id 1.
            assertEquals(1, preferences.accessId.first())
            val cvUrl = preferences.accessFileUrl.first()!!
            // Downloading the saved URL proves the file's bytes were uploaded.
            assertEquals("%PDF-1.4 Marko's CV", URL(cvUrl).readText())
        }
    }

    @Test
    fun termsOpenFromRegistration() {
        openRegistration()
        click(R.id.terms)
        waitForScreen(R.id.termsFragment)
    }

    @Test
    fun forgottenPasswordAsksForTheAddressThenSendsTheResetMail() {
        account("forgot@example.com")
        launch()
        waitForScreen(R.id.signInFragment)
        click(R.id.forgetPassword)
        waitForScreen(R.id.forgetPasswordFragment)
        // With no address typed, the screen asks for one.
        click(R.id.btnRest)
        waitForToast("Enter email address")
        type(R.id.et_name, "forgot@example.com")
        click(R.id.btnRest)
        waitForToast("Check your email to reset password")
        // The button is enabled again once the answer arrives.
        assertTrue(activity.findViewById<MaterialButton>(R.id.btnRest).isEnabled)

        // leaving before the answer comes still tells the user
        ShadowToast.reset()
        click(R.id.btnRest)
        // The screen is popped right after the click, before the answer comes back.
        nav.popBackStack()
        // Finishes the pop now so the screen is really gone when the answer arrives.
        navHost.childFragmentManager.executePendingTransactions()
        waitForToast("Check your email to reset password")
    }

    @Test
    fun chooseCountrySavesCroatiaAndItsFlagThenShowsJobs() {
        launchSignedIn()
        nav.navigate(R.id.chooseCountryFragment)
        waitForScreen(R.id.chooseCountryFragment)
        // With fresh preferences, Austria starts checked.
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.img_austriaChecked).visibility)
        click(R.id.cv_croatia)
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.img_austriaChecked).visibility)
        assertEquals(View.VISIBLE, activity.findViewById<ImageView>(R.id.img_croatiaChecked).visibility)
        assertEquals(View.GONE, activity.findViewById<ImageView>(R.id.img_euChecked).visibility)
        // Croatia is saved as flag 2, the value Constant.showSelectedCountryFlag maps to the
        // Croatia flag.
        assertEquals(2, Constant.sharedPreferences!!.getInt("selectedFlag", 0))
        click(R.id.btn_continue)
        waitForScreen(R.id.jobsFragment)
        // The country is saved asynchronously, so the read is polled.
        assertEquals("CROATIA", waitFor("saved country") { runBlocking { preferences.accessCountry.first() } })
        val flag = activity.findViewById<ImageView>(R.id.img_selectedFlag).drawable
        assertEquals(R.drawable.ic_croatia_full_flag, shadowOf(flag).createdFromResId)
    }
}
