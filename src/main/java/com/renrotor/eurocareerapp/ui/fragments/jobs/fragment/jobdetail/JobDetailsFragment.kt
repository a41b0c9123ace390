/*
 * Shows one job's details, taken from the navigation arguments, and lets the user apply to it.
 * onViewCreated runs initView, which fills the texts, builds the horizontal image list and wires
 * the buttons, and then subscribeViewModel, which reacts to the apply result. The user's file URL
 * and id arrive asynchronously from UserPreferences flows and are cached in fields, so the apply
 * button sends whatever they hold at click time. A successful apply shows the server message,
 * sends a notification, opens the apply screen and marks the result handled; any other outcome
 * only shows a toast.
 */
package com.renrotor.eurocareerapp.ui.fragments.jobs.fragment.jobdetail

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrotor.eurocareerapp.R
import com.renrotor.eurocareerapp.db.UserPreferences
import com.renrotor.eurocareerapp.model.apply.ApplyJobRequest
import com.renrotor.eurocareerapp.network.extensions.Resource
import com.renrotor.eurocareerapp.ui.fragments.jobs.fragment.jobdetail.adapter.JobDetailAdapter
import com.renrotor.eurocareerapp.util.LoadingUtils
import com.renrotor.eurocareerapp.util.handleApiError
import com.renrotor.eurocareerapp.util.showToast
import dagger.hilt.android.AndroidEntryPoint

/**
 * With the explicit Fragment argument, Hilt generates Hilt_JobDetailsFragment as a Fragment
 * subclass that performs injection, which is why the class extends that generated type.
 */
@AndroidEntryPoint(Fragment::class)
class JobDetailsFragment : Hilt_JobDetailsFragment() {

    val args: JobDetailsFragmentArgs by navArgs()
    val viewModel: JobDetailViewModel by viewModels()
    /**
     * Holds this default until the file URL flow emits a non-null value; a click before then sends
     * the default.
     */
    private var fileUrl = ""
    /**
     * Stays -1 until the id flow emits a non-null value, and a click before that sends -1.
     */
    private var userId = -1
    /**
     * Kept as a field and cleared in setAdapter, so building the view again does not append the
     * images twice.
     */
    private val imageList = arrayListOf<String>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_job_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        subscribeViewModel()
    }

    private fun subscribeViewModel() {
        // Bound to the view lifecycle, so results stop arriving once the view is destroyed; the
        // loading dialog is hidden for every non-Loading state, success and failure alike.
        viewModel.applyJobResponse.observe(viewLifecycleOwner) { response ->
            if (response is Resource.Loading)
                LoadingUtils.showDialog(context, false)
            else
                LoadingUtils.hideDialog()

            if (response is Resource.Success) {
                if (response.value.success == true) {
                    context?.showToast(response.value.message.toString())
                    // Throws if the job has no title, and only after the success toast has already
                    // been shown.
                    val jobTitle = args.job.title!!
                    viewModel.pushNotification(
                        "New Application",
                        "Job request on $jobTitle"
                    )
                    findNavController().navigate(R.id.action_jobDetailsFragment_to_jobApplyFragment)
                    // Handled once: coming back to this screen must not apply the result again.
                    viewModel.applyJobHandled()
                } else {
                    context?.showToast(response.value.message.toString())
                }
            } else if (response is Resource.Failure) {
                // The lambda logs and toasts the error body; whether and when it runs is left to
                // handleApiError.
                handleApiError(response) {
                    Log.d(
                        "TAGGER",
                        "subscribeViewModel: Error ${response.errorBody}"
                    )
                    context?.showToast("Error ${response.errorBody}")
                }
            }
        }
    }

    private fun initView() {
        val preferences = UserPreferences(requireContext())

        // Null emissions are ignored, so fileUrl keeps its last non-null value.
        preferences.accessFileUrl.asLiveData().observe(viewLifecycleOwner) { url ->
            url?.let {
                fileUrl = it
            }
        }

        preferences.accessId.asLiveData().observe(viewLifecycleOwner) { id ->
            id?.let {
                userId = it
            }
        }
        requireView().findViewById<TextView>(R.id.jobTitle).text = args.job.title
        requireView().findViewById<TextView>(R.id.jobDescription).text = args.job.description
        requireView().findViewById<ImageView>(R.id.img_profile).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_selectedFlag).visibility = View.GONE
        setAdapter()
        requireView().findViewById<Button>(R.id.btn_applyJob).setOnClickListener {
            Log.d("TAGAAA", "initView: $fileUrl ")
            // Throws if the job id is null; otherwise sends the cached userId and fileUrl with
            // that id.
            viewModel.applyJob(
                ApplyJobRequest(
                    userId,
                    args.job.id!!,
                    fileUrl
                )
            )

        }
        requireView().findViewById<TextView>(R.id.country).text = args.job.country
        // Only the exact string "EU" hides the province; its text is still set below, just not
        // shown.
        if (args.job.country == "EU"){
            requireView().findViewById<TextView>(R.id.province).visibility=View.GONE
        }
        requireView().findViewById<TextView>(R.id.province).text = args.job.province
        requireView().findViewById<TextView>(R.id.jobPostion).text = args.job.jobPosition
        // Pops back to the previous destination without sending any result.
        requireView().findViewById<Button>(R.id.back).setOnClickListener {
            findNavController().navigateUp()
        }
    }

    private fun setAdapter() {
        args.job.let {

            // split always returns at least one element, so the removeAt below never goes out of
            // range. For example, "a.jpg, b.jpg," gives ["a.jpg", "b.jpg", ""], and after the drop
            // the adapter gets ["a.jpg", "b.jpg"]; "a.jpg" keeps its one image and "" none.
            // imageUrl must be non-null or this throws.
            val imgList =
                it.imageUrl!!.split(",").map { item -> item.trim() }

            imageList.clear()
            imgList.forEach { img ->
                imageList.add(img)
            }
            // drop the empty entry that a trailing comma leaves
            if (imageList.last().isEmpty()) imageList.removeAt(imgList.size - 1)

            // When the split left nothing, for example an imageUrl of "", the list is hidden
            // rather than shown empty.
            if (imageList.isNotEmpty()) {
                val jobAdapter = JobDetailAdapter(imageList)
                requireView().findViewById<RecyclerView>(R.id.rv_jobDetail).layoutManager =
                    LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

                requireView().findViewById<RecyclerView>(R.id.rv_jobDetail).adapter = jobAdapter
            } else {
                requireView().findViewById<RecyclerView>(R.id.rv_jobDetail).visibility = View.GONE
            }
        }
    }


}
