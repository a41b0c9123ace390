package com.renrotor.eurocareerapp

import com.google.android.material.button.MaterialButton
import org.junit.Assert.assertEquals
import org.junit.Test

class AccountTest : AppTest() {

    @Test
    fun startWithoutAccountShowsSignIn() {
        launch()
        waitForScreen(R.id.signInFragment)
        assertEquals("Sign in", activity.findViewById<MaterialButton>(R.id.btnRest).text.toString())
    }

    @Test
    fun startSignedInShowsJobs() {
        launchSignedIn()
    }
}
