/*
 * Chooses the first screen after the splash: it watches the stored access token and sends the user
 * to sign-in or to the jobs screen. Both a current Firebase user and a non-empty token are needed
 * to go to jobs.
 */
package com.renrotor.eurocareerapp.ui.fragments.splash

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import com.renrotor.eurocareerapp.R
import com.renrotor.eurocareerapp.db.UserPreferences
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint(Fragment::class)
class SplashFragment : Hilt_SplashFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val userPreferences = UserPreferences(requireContext())
        // The observer is tied to the view lifecycle, and every emitted token value repeats the
        // check below.
        userPreferences.accessToken.asLiveData().observe(viewLifecycleOwner) { token ->

            val firebaseAuth = FirebaseAuth.getInstance()
            // For example, a signed-in Firebase user with an empty stored token still goes to
            // sign-in.
            if (firebaseAuth.currentUser==null || token.isNullOrEmpty()) {
                findNavController().navigate(R.id.action_splashFragment_to_signInFragment)
            } else {
                findNavController().navigate(R.id.action_splashFragment_to_jobsFragment)
            }
        }
    }

}
