/*
 * Shows job listings in a two-column grid, loading them through JobViewModel and narrowing them by
 * a title search or by a filter dialog. The observed success response replaces productList, and
 * every search, filter and clear starts from that list. Results are shown by building a new
 * JobAdapter each time. The filter dialog writes its spinner and radio choices into the fragment's
 * selection fields, and Apply matches products against them. Once the view exists, the fragment
 * also subscribes to a messaging topic and saves the device token for the signed-in user.
 */
package com.renrotor.eurocareerapp.ui.fragments.jobs

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.renrotor.eurocareeradminapp.model.jobs.JobResponse
import com.renrotor.eurocareerapp.R
import com.renrotor.eurocareerapp.db.UserPreferences
import com.renrotor.eurocareerapp.network.extensions.Resource
import com.renrotor.eurocareerapp.ui.fragments.jobs.adapter.JobAdapter
import com.renrotor.eurocareerapp.ui.fragments.jobs.adapter.JobClickInterface
import com.renrotor.eurocareerapp.util.Constant
import com.renrotor.eurocareerapp.util.LoadingUtils
import com.renrotor.eurocareerapp.util.handleApiError
import com.renrotor.eurocareerapp.util.showToast
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.messaging.FirebaseMessaging
import dagger.hilt.android.AndroidEntryPoint
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@AndroidEntryPoint(Fragment::class)
class JobsFragment : Hilt_JobsFragment(), JobClickInterface {
    private val viewModel: JobViewModel by viewModels()
    /**
     * Dialog choices live in these fields, so they keep their values between dialogs. The entry
     * "Prikaži sve" in selectedJobPosition or selectedProvince lets any value match.
     */
    private var selectedCountry: String = ""
    /**
     * Full-time choice, turned into 1 or 0 by getJobStatus for comparison with each product's
     * isFullJob.
     */
    private var fullTimeJob: Boolean = true
    private var selectedJobPosition: String = ""
    private var selectedProvince: String = ""
    /**
     * Full list from the last successful response. Search, filter and clear all start from it, so
     * it stays empty until data arrives.
     */
    private var productList = ArrayList<JobResponse.Product>()
    private var list: ArrayList<JobResponse.Product>?=null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_jobs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initUi and setSearchBar look views up with requireView, which works here because
        // onCreateView has already returned the inflated layout.
        initUi()
        // The observer is tied to viewLifecycleOwner, so it is removed with this view and added
        // again if the view is recreated.
        subscribeViewModel()
        // The request runs every time the view is created, for example after coming back from the
        // details screen.
        viewModel.getAllJobs()
        setSearchBar()
        updateToken()
    }

    // Subscribes to the "all" topic and stores the device token in the signed-in user's document
    private fun updateToken() {
        // The topic subscription is made whether or not a user is signed in; only the token write
        // needs a user.
        FirebaseMessaging.getInstance().subscribeToTopic("all")
        if (FirebaseAuth.getInstance().currentUser != null) {
            // The coroutine only starts the token request. The listener, added without an
            // executor, runs on the main thread once the token arrives.
            CoroutineScope(Dispatchers.IO).launch {
                FirebaseMessaging.getInstance().getToken()
                    .addOnSuccessListener(OnSuccessListener { deviceToken ->
                        Constant.deviceToken=deviceToken
                        val map = hashMapOf(
                            "token" to deviceToken,
                        )
                        // set without merge options writes the user's document as this one-field
                        // map, keyed by the uid of whoever is signed in when the token arrives.
                        FirebaseFirestore.getInstance().collection("users")
                            .document(FirebaseAuth.getInstance().currentUser!!.uid).set(
                                map
                            )
                            .addOnCompleteListener(OnCompleteListener { task -> })
                            .addOnFailureListener(OnFailureListener { e -> })
                    })
            }

        }

    }

    private fun setSearchBar() {
        val searchBar = requireView().findViewById<EditText>(R.id.et_jobSearch)
        searchBar.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                // Emptying the box shows the whole list again, not any result of the filter
                // dialog.
                if (p0.isNullOrEmpty()) {
                    setAdapter(productList)
                } else {
                    // Each change searches productList afresh, so typing after a filter was
                    // applied searches all jobs, not the filtered ones.
                    filterList(p0.toString())
                }
            }

        })
    }

    private fun filterList(text: String) {
        val filteredList = ArrayList<JobResponse.Product>()
        for (job in productList) {
            // Matching ignores case with Locale.ROOT, so "dev" matches "Web Developer". A product
            // whose title is null never matches.
            if (job.title?.lowercase(Locale.ROOT)?.contains(text.lowercase(Locale.ROOT)) == true) {
                filteredList.add(job)
            }
        }
        // Unlike setAdapter, this keeps the layout manager already on rv_jobs and does not touch
        // tv_no_items. An empty result therefore shows a blank grid unless the label was already
        // visible.
        val adapter = JobAdapter(filteredList, this)
        val rv_filteredJobs = requireView().findViewById<RecyclerView>(R.id.rv_jobs)
        rv_filteredJobs.adapter = adapter
    }

    private fun subscribeViewModel() {
        viewModel.allJobsResponse.observe(viewLifecycleOwner) { response ->
            when (response){
                is Resource.Loading ->{
                    LoadingUtils.showDialog(context, false)
                }
                else ->{
                    LoadingUtils.hideDialog()
                }
            }
            // Loading matches no branch here, so nothing else happens while a request is running.
            when (response) {
                is Resource.Success -> {
                    // A response that arrives but whose success is not true is shown as an error
                    // toast with its message, and productList keeps its previous contents.
                    if (response.value.success == true) {
                       productList = response.value.products as ArrayList<JobResponse.Product>

                        setAdapter(productList)
                    } else {
                        context?.showToast("Error ${response.value.message}")
                    }
                }
                is Resource.Failure -> {
                    // handleApiError gets the failure plus a block that logs its errorBody and
                    // shows it in a toast.
                    handleApiError(response) {
                        Log.d("TAGGER", "subscribeViewModel: Error ${response.errorBody}")
                        context?.showToast("Error ${response.errorBody}")
                    }
                }
            }
        }
    }

    private fun initUi() {
        val mPreferences=Constant.sharedPreferences
        val flagImage=requireView().findViewById<ImageView>(R.id.img_selectedFlag)
        // Falls back to 0 when no flag is stored. Constant.sharedPreferences must be set before
        // this view is created, since !! throws on null.
        val selectedFlag=mPreferences!!.getInt("selectedFlag",0)
        Constant.showSelectedCountryFlag(flagImage,selectedFlag)
        val image_profile=requireView().findViewById<ImageView>(R.id.img_profile)
        image_profile.setOnClickListener {
            findNavController().navigate(R.id.action_jobsFragment_to_userDetailFragment)
        }

        val filter=requireView().findViewById<ImageView>(R.id.filter)
        filter.setOnClickListener {
            showFilterDialog()
        }
        requireView().findViewById<TextView>(R.id.tv_clearFilter).setOnClickListener {
            // Only the list is reset: the full productList is shown again. selectedCountry,
            // selectedProvince and selectedJobPosition keep their values for the next Apply.
            requireView().findViewById<TextView>(R.id.tv_clearFilter).visibility=View.INVISIBLE
            setAdapter(productList)
        }
    }

    private fun showFilterDialog() {
        // A new dialog and layout are built on every tap. Both spinners start from their first
        // entries, except the country spinner, whose selection is set below.
        val builder = android.app.AlertDialog.Builder(requireContext())
        val inflater = layoutInflater
        val dialogLayout = inflater.inflate(R.layout.dialog_filter_layout, null)
        builder.setView(dialogLayout)
        val alertDialog = builder.create()

        val cancelImage=dialogLayout.findViewById<ImageView>(R.id.img_choiceClose)
        val spinnerJobPosition = dialogLayout.findViewById<Spinner>(R.id.spinnerJobPosition)
        val spinnerCountry = dialogLayout.findViewById<Spinner>(R.id.spinner)
        val spinnerProvince = dialogLayout.findViewById<Spinner>(R.id.spinnerProvince)
        val provinceLayout = dialogLayout.findViewById<LinearLayout>(R.id.provincell)
        val jobRadio= dialogLayout.findViewById<RadioGroup>(R.id.jobRadio)
        val applyFilter = dialogLayout.findViewById<Button>(R.id.btn_applyFilter)

        // Read once, before the check below picks the first selection.
        val savedCountry = runBlocking { UserPreferences(requireContext()).accessCountry.first() }.let {
            // A missing or empty stored country counts as AUSTRIA, which selects index 0.
            if (it.isNullOrEmpty()) "AUSTRIA" else it
        }
        val country = resources.getStringArray(R.array.Languages)
        spinnerCountry.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item, country
        )
        // Any stored value other than AUSTRIA or CROATIA selects index 2, the choice that hides
        // provinces.
        if (savedCountry == "AUSTRIA") {
            spinnerCountry.setSelection(0)
        } else if (savedCountry == "CROATIA") {
            spinnerCountry.setSelection(1)
        } else {
            spinnerCountry.setSelection(2)
        }
        spinnerCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                // The country index also drives the province spinner. For example, index 1 loads
                // CortiaProvince and shows its picker.
                selectedCountry = country[i]
                selectedProvince(i, provinceLayout, spinnerProvince)
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {}
        }


        val jobPosition = resources.getStringArray(R.array.JobPosition)
        spinnerJobPosition.adapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_item, jobPosition
        )

        spinnerJobPosition.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, p1: View, position: Int, p3: Long) {
                selectedJobPosition = jobPosition[position]
            }

            override fun onNothingSelected(p0: AdapterView<*>) {
            }

        }
        // Each dialog opens with Full time checked (the layout's default), so the choice starts there.
        fullTimeJob = true
        jobRadio.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radio_fullJob -> {
                    fullTimeJob = true
                    Log.d("TAGRadio", "initView: $fullTimeJob")
                }
                R.id.radio_PartTime -> {
                    fullTimeJob = false
                    Log.d("TAGRadio", "initView: $fullTimeJob")
                }

            }
        }
        applyFilter.setOnClickListener {
            // A product is kept only when all four checks pass: the exact country name, the
            // province or the wildcard, getJobStatus equal to isFullJob, and the position or the
            // wildcard. Example: with Part time checked, getJobStatus is 0, so a product with
            // isFullJob 1 is dropped even if country and position match.
            val jobList = ArrayList<JobResponse.Product>()
            productList.forEach {
                if (it.country == selectedCountry) {
                    if (getProvince(it.province, selectedProvince)) {
                        if (it.isFullJob == getJobStatus()) {
                            if (getJob(it.jobPosition, selectedJobPosition)) {
                                jobList.add(it)
                            }

                        }
                    }
                }
            }
            // The clear link appears even when jobList is empty; setAdapter then shows
            // tv_no_items.
            requireView().findViewById<TextView>(R.id.tv_clearFilter).visibility=View.VISIBLE
            setAdapter(jobList)
            alertDialog.dismiss()
        }
        cancelImage.setOnClickListener {
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    /**
     * The wildcard entry lets every product pass. Otherwise only an exact, case-sensitive match of
     * the position strings passes.
     */
    private fun getJob(jobPosition: String?, selectedJobPosition: String?): Boolean {

        return if (selectedJobPosition == "Prikaži sve") {
            true
        } else {
            jobPosition == selectedJobPosition
        }
    }

    /**
     * Follows the same rule as getJob for provinces. After country index 2 the wildcard is set, so
     * every province passes, null included.
     */
    private fun getProvince(province: String?, selectedProvince: String?): Boolean {
        return if (selectedProvince == "Prikaži sve") {
            true
        } else {
            province == selectedProvince
        }
    }

    /**
     * Returns 1 for full time and 0 for part time, the values Apply compares with each product's
     * isFullJob.
     */
    private fun getJobStatus(): Int {
        return if (fullTimeJob) {
            1
        } else {
            0
        }
    }

    /**
     * Indices 0 and 1 show the province picker and fill it for that country. Index 2 hides the
     * picker and turns province matching off.
     */
    private fun selectedProvince(position: Int, provinceLayout: LinearLayout, spinnerProvince: Spinner) {
        // Positions outside 0 to 2 leave both the picker and selectedProvince unchanged.
        when (position) {
            0 -> {
                provinceLayout.visibility = View.VISIBLE
                setProvincesSpinner(position, spinnerProvince)
            }
            1 -> {
                provinceLayout.visibility = View.VISIBLE
                setProvincesSpinner(position, spinnerProvince)
            }
            2 -> {
                provinceLayout.visibility = View.GONE
                // No province to pick, so none is matched.
                selectedProvince = "Prikaži sve"
            }
        }
    }

    private fun setProvincesSpinner(position: Int, spinnerProvince: Spinner) {
        // AustriaProvince is the starting value, so any position other than 1 ends up with it.
        var provinceList = resources.getStringArray(R.array.AustriaProvince)
        when (position) {
            0 -> {
                provinceList = resources.getStringArray(R.array.AustriaProvince)
            }
            1 -> {
                provinceList = resources.getStringArray(R.array.CortiaProvince)
            }
        }

        spinnerProvince.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, provinceList)

        // A fresh listener comes with each new adapter and reads from this call's provinceList.
        // selectedProvince therefore names an entry of the list shown when the listener fires.
        spinnerProvince.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, position: Int, l: Long) {
                selectedProvince = provinceList[position]
            }

            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }
        }
    }

    private fun setAdapter(products: ArrayList<JobResponse.Product>) {
        // An empty list shows tv_no_items above the otherwise empty grid.
        if (products.isEmpty())
            requireView().findViewById<TextView>(R.id.tv_no_items).visibility = View.VISIBLE
        else
            requireView().findViewById<TextView>(R.id.tv_no_items).visibility = View.GONE
        val adapter = JobAdapter(products, this)
        val rv_products = requireView().findViewById<RecyclerView>(R.id.rv_jobs)
        // Each call installs a new two-column GridLayoutManager and a new adapter. filterList
        // relies on the manager left here.
        val gridLayoutManager = GridLayoutManager(requireContext(), 2)
        requireView().findViewById<RecyclerView>(R.id.rv_jobs).layoutManager =
            gridLayoutManager
        rv_products.adapter = adapter
    }

    override fun onJobClick(job: JobResponse.Product) {
        // The whole product is passed as the navigation argument through the generated directions
        // class.
        findNavController().navigate(JobsFragmentDirections.actionJobsFragmentToJobDetailsFragment(job))
    }


}
