/*
 * Loads one user's profile into the form fields and lets the user open that user's CV, go back, or
 * sign out. On view creation the fragment reads the stored id from UserPreferences and asks
 * UserDetailViewModel to fetch that user. It then observes the view model's LiveData, which emits
 * Loading and then the repository result. The observer shows or hides a loading dialog and fills
 * the fields on success. The CV button uses the extension from getExt to choose a viewer: it
 * either starts a PDF activity or navigates to a document or image screen.
 */
package com.renrotor.eurocareerapp.ui.fragments.userdetails

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.asLiveData
import androidx.navigation.fragment.findNavController
import com.renrotor.eurocareerapp.R
import com.renrotor.eurocareerapp.db.UserPreferences
import com.renrotor.eurocareerapp.network.extensions.Resource
import com.renrotor.eurocareerapp.util.LoadingUtils
import com.renrotor.eurocareerapp.util.handleApiError
import com.renrotor.eurocareerapp.util.showToast
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth
import com.rajat.pdfviewer.PdfViewerActivity
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Locale

@AndroidEntryPoint(Fragment::class)
class UserDetailFragment : Hilt_UserDetailFragment() {
    /**
     * viewModels() scopes the view model to this fragment, so the fetched result outlives
     * configuration changes and is delivered again to the observer registered in onViewCreated.
     */
    private val viewModel by viewModels<UserDetailViewModel>()
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_user_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setValuesFromArgs()
        val userPreferences = UserPreferences(requireContext())
        // Each new non-null id from the stored flow starts a fresh fetch; while no id is stored,
        // no request is made and the fields stay empty.
        userPreferences.accessId.asLiveData().observe(viewLifecycleOwner) {
            if (it != null) {
                viewModel.getUserById(it)
            }
        }
        // LiveData hands its latest value to a new observer, so a Loading or result set before
        // this call is still delivered.
        subscribeViewModel()
        requireView().findViewById<TextView>(R.id.logout).setOnClickListener {
            FirebaseAuth.getInstance().signOut()
            // clear() runs in a scope not tied to this fragment, so leaving the screen below does not
            // cancel it; the navigation does not wait for it to finish.
            CoroutineScope(Dispatchers.Main).launch {
                userPreferences.clear()
            }
            findNavController().navigate(R.id.action_userDetailFragment_to_signInFragment)
        }
        requireView().findViewById<ImageView>(R.id.img_backAllUserFragment).setOnClickListener {
            findNavController().navigateUp()
        }

    }

    private fun subscribeViewModel() {
        // Any state other than Loading hides the dialog, so a Success or Failure always closes the
        // dialog that the Loading state opened.
        viewModel.getUserResponse().observe(viewLifecycleOwner) { userResponse ->
            if (userResponse is Resource.Loading) {
                LoadingUtils.showDialog(context, false)
            } else {
                LoadingUtils.hideDialog()
            }
            when (userResponse) {
                is Resource.Success -> {
                    // A Success wrapper can still report success as false or null; that case goes
                    // to the else branch and shows the server's message instead.
                    if (userResponse.value.success == true) {
                        Log.d("TAG", "subscribeViewModel: Done")
                        // The !! calls require user to be non-null whenever success is true;
                        // otherwise a NullPointerException is thrown here.
                        requireView().findViewById<EditText>(R.id.et_title).setText(userResponse.value.user!!.name)
                        requireView().findViewById<EditText>(R.id.et_fullname)
                            .setText(userResponse.value.user!!.name)
                        requireView().findViewById<EditText>(R.id.et_lastname)
                            .setText(userResponse.value.user!!.lastName)
                        requireView().findViewById<EditText>(R.id.et_email).setText(userResponse.value.user!!.email)
                        requireView().findViewById<EditText>(R.id.et_phone).setText(
                            userResponse.value.user!!.phoneNo
                        )
                        requireView().findViewById<EditText>(R.id.et_dob).setText(userResponse.value.user!!.dob)
                        requireView().findViewById<EditText>(R.id.et_city)
                            .setText(userResponse.value.user!!.city)
                        val fileUrl = userResponse.value.user!!.fileUrl

                        UserPreferences(requireContext()).accessCountry.asLiveData()
                            .observe(viewLifecycleOwner) {
                                // A missing or empty stored country shows the fixed "AUSTRIA"
                                // text; any other stored value is shown as it is.
                                if (it.isNullOrEmpty()) requireView().findViewById<EditText>(R.id.et_country)
                                    .setText("AUSTRIA") else requireView().findViewById<EditText>(R.id.et_country)
                                    .setText(it)
                            }

                        /*Open CV Button*/
                        requireView().findViewById<MaterialButton>(R.id.bt_openCv)
                            .setOnClickListener {
                                Log.d("TAGCV", "subscribeViewModel: $fileUrl")
                                // fileUrl is captured when the Success arrives. toString() turns a
                                // null URL into the text "null", which has no dot, so getExt
                                // returns null and openFile shows the invalid-format toast.
                                openFile(
                                    getExt(fileUrl.toString()),
                                    fileUrl.toString(),
                                    userResponse.value.user!!.name.toString()
                                )

                            }
                    } else {
                        // This needs message to be non-null whenever success is not true;
                        // otherwise the !! throws.
                        context?.showToast(userResponse.value.message!!)
                    }
                }
                is Resource.Failure -> {
                    // The failure is passed to handleApiError together with a callback that only
                    // logs the error body.
                    handleApiError(userResponse) {
                        Log.d("TAGGER", "subscribeViewModel: Error ${userResponse.errorBody}")
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * type must be a lowercase extension, as getExt produces, because matching is exact. Word
     * documents and the three image types navigate with the URL as an argument. Any other type,
     * including null, only shows a toast.
     */
    private fun openFile(type: String?, fileUrl: String, name: String) {
        when (type) {
            "pdf" -> {
                startActivity(
                    PdfViewerActivity.launchPdfFromUrl(
                        requireActivity(),
                        fileUrl,
                        "$name's CV",
                        "",
                        false
                    )
                )
            }
            "doc", "docx" -> {
                val action = UserDetailFragmentDirections.actionUserDetailFragmentToDocxFragment(
                    fileUrl
                )
                findNavController().navigate(action)
            }

            "jpeg", "png", "jpg" -> {
                val action = UserDetailFragmentDirections.actionUserDetailFragmentToImageViewerFragment(fileUrl)
                findNavController().navigate(action)
            }

            else -> {
                Toast.makeText(requireContext(), "Invalid file format", Toast.LENGTH_SHORT).show()
            }
        }

    }

    fun getExt(filePath: String): String? {
        var ext: String? = null
        val i = filePath.lastIndexOf(".")

        if (i > 0) {
            ext = filePath.substring(i + 1).lowercase(Locale.getDefault())
        }

        return ext
    }


    private fun setValuesFromArgs() {

    }
}
