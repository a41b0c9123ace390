/*
 * Shows the job-apply layout with the profile and selected-flag images hidden, and goes back to
 * the jobs screen through the navigation graph when button2 is tapped.
 */
package com.renrotor.eurocareerapp.ui.fragments.jobs.fragment.jobapply

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.renrotor.eurocareerapp.R

class JobApplyFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_job_apply, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        requireView().findViewById<Button>(R.id.button2).setOnClickListener {
            findNavController().navigate(R.id.action_jobApplyFragment_to_jobsFragment)
        }
    }

    /**
     * Runs from onViewCreated, after onCreateView has returned the inflated layout, because
     * requireView throws until the fragment has a view.
     */
    private fun initView() {
        requireView().findViewById<ImageView>(R.id.img_profile).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_selectedFlag).visibility = View.GONE
    }

}
