/*
 * Collects registration details and a CV file on one screen, then registers the user in two server
 * steps. The upload button opens a document picker once storage read permission is granted, and
 * the picked URI is resolved to a real path through HandlePathOz, whose callback fills filePath.
 * Submitting validates the fields and asks the view model to upload that file. The upload observer
 * keeps the returned URL and starts the register call, and the register observer saves the token,
 * user id and that URL before moving on. The loading dialog appears when the upload starts and
 * closes on every outcome except a successful upload, which leaves it open for the register call.
 */
package com.renrotor.eurocareerapp.ui.fragments.register

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import br.com.onimur.handlepathoz.HandlePathOz
import br.com.onimur.handlepathoz.HandlePathOzListener
import br.com.onimur.handlepathoz.model.PathOz

import com.renrotor.eurocareerapp.R
import com.renrotor.eurocareerapp.model.register.RegisterRequest
import com.renrotor.eurocareerapp.network.extensions.Resource
import com.renrotor.eurocareerapp.util.LoadingUtils
import com.renrotor.eurocareerapp.util.handleApiError
import com.renrotor.eurocareerapp.util.showToast
import com.google.android.material.button.MaterialButton

import dagger.hilt.android.AndroidEntryPoint

import java.io.File

/**
 * This fragment will show the registration screen
 *
 */
@AndroidEntryPoint(Fragment::class)
class RegisterFragment : Hilt_RegisterFragment(), HandlePathOzListener.SingleUri {

    private val viewModel: RegisterViewModel by viewModels()
    /**
     * Real path of the chosen CV, set only in onRequestHandlePathOz; while it is empty the submit
     * button shows a toast and uploads nothing.
     */
    private var filePath = ""
    /**
     * Created in initUi; onActivityResult calls it, and the picker can only be opened from a
     * button wired after it is created.
     */
    private lateinit var handlePathOz: HandlePathOz
    /**
     * URL returned by a successful upload. The register observer reads it when saving the token,
     * so it is set before the register call starts.
     */
    private var fileURL = ""

    companion object {
        /**
         * Matched in onActivityResult to tell picker results apart; REQUEST_PERMISSION is only
         * passed to requestPermissions.
         */
        const val REQUEST_OPEN_GALLERY = 1111
        const val REQUEST_PERMISSION = 123
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching; every widget is later looked up through view, which is
        // non-null only after this returns.
        return inflater.inflate(R.layout.fragment_registration, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Wires the click handlers, then starts observing; each step looks widgets up through
        // view.
        initUi()
        subscribeViewModel()
    }

    private fun initUi() {

        view?.findViewById<TextView>(R.id.tv_back)?.setOnClickListener {
            findNavController().navigateUp()
        }

        // This fragment is the listener, so resolved paths arrive in onRequestHandlePathOz.
        handlePathOz = HandlePathOz(requireContext(), this)

        view?.findViewById<MaterialButton>(R.id.btn_update)?.setOnClickListener {
            // A missing view gives null text, which isNullOrEmpty counts as empty. For example,
            // with every field filled but no file picked, filePath is still "" and the toast
            // appears.
            if (view?.findViewById<EditText>(R.id.et_name)?.text.isNullOrEmpty() || view?.findViewById<EditText>(R.id.et_password)?.text.isNullOrEmpty() || view?.findViewById<EditText>(R.id.et_firstname)?.text.isNullOrEmpty() || view?.findViewById<EditText>(R.id.et_lastname)?.text.isNullOrEmpty() || view?.findViewById<EditText>(R.id.et_email)?.text.isNullOrEmpty() || view?.findViewById<EditText>(R.id.et_phone)?.text.isNullOrEmpty() || view?.findViewById<EditText>(R.id.et_dob)?.text.isNullOrEmpty() || view?.findViewById<EditText>(R.id.et_city)?.text.isNullOrEmpty() || filePath.isEmpty()) {
                Toast.makeText(requireContext(), "Please enter all details & upload cv", Toast.LENGTH_SHORT).show()
            } else {
                // Length is measured before trimming, unlike the value sent: "abc12" (5) is
                // rejected and "abc123" (6) passes, but " abc1 " also passes and is sent as
                // "abc1".
                if (view?.findViewById<EditText>(R.id.et_password)!!.text.toString().length < 6) {
                    view?.findViewById<EditText>(R.id.et_password)?.error = "Password must be greater then 6 characters"
                    Toast.makeText(requireContext(), "Password must be greater then 6 characters", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }

                // Both early returns leave the upload unstarted, so no loading dialog appears.
                if (!view?.findViewById<CheckBox>(R.id.checkBox2)!!.isChecked) {
                    Toast.makeText(requireContext(), "Please accept terms & conditions", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // Registration is not sent here: the file is uploaded first, and the upload
                // success handler below starts the register call, because the RegisterRequest needs the
                // returned file URL.
                viewModel.uploadPdf(filePath)
            }
        }

        view?.findViewById<MaterialButton>(R.id.uploadCv)?.setOnClickListener {
            openFile()
        }

        view?.findViewById<TextView>(R.id.terms)?.setOnClickListener {
            findNavController().navigate(R.id.action_registrationFragment_to_termsFragment)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick or another request code leaves the button label and filePath unchanged.
        if (requestCode == REQUEST_OPEN_GALLERY && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // With multiple selection turned off in openFile, the single picked document
                // arrives as data.data.
                val uri: Uri? = data.data
                if (uri != null) {
                    // This File only supplies the button label, the last segment of the URI path;
                    // the usable path comes from getRealPath.
                    val chosenFile = File(uri.path.toString())
                    view?.findViewById<MaterialButton>(R.id.uploadCv)?.text = chosenFile.name
                    // The path is resolved asynchronously and delivered to onRequestHandlePathOz,
                    // so filePath changes only after that callback.
                    handlePathOz.getRealPath(uri)
                }
            }
        }
    }

    /**
     * The path is stored whether or not tr is set; an error only adds a toast with its message.
     */
    override fun onRequestHandlePathOz(pathOz: PathOz, tr: Throwable?) {
        filePath = pathOz.path
        if (tr != null) {
            Toast.makeText(requireContext(), tr.message.toString(), Toast.LENGTH_SHORT).show()
        }
    }

    private fun openFile() {
        // When permission has to be requested, this returns false at once and nothing opens, so
        // the user taps upload again after granting it.
        if (checkSelfPermission()) {

            val intent: Intent =
                if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    )
                } else {
                    Intent(
                        Intent.ACTION_PICK,
                        MediaStore.Video.Media.INTERNAL_CONTENT_URI
                    )
                }

            val mimeTypes = arrayOf(
                "image/jpeg",
                "image/png",
                "image/jpeg",
                "application/pdf",
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            ) // .doc & .docx

            intent.type = "*/*"
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
            // Opens the system document picker. CATEGORY_OPENABLE keeps it to documents that can
            // be opened as streams.
            intent.action = Intent.ACTION_OPEN_DOCUMENT
            intent.addCategory(Intent.CATEGORY_OPENABLE)
            intent.putExtra(
                Intent.EXTRA_ALLOW_MULTIPLE,
                false
            )
            intent.putExtra("return-data", true)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The result comes back to onActivityResult under REQUEST_OPEN_GALLERY.
            startActivityForResult(intent, REQUEST_OPEN_GALLERY)
        }
    }

    private fun checkSelfPermission(): Boolean {
        // Returns true only if READ_EXTERNAL_STORAGE is already granted. Otherwise it fires the
        // request and returns false without waiting for the answer.
        return if (ContextCompat.checkSelfPermission(
                requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            ActivityCompat.requestPermissions(
                requireActivity(),
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ),
                REQUEST_PERMISSION
            )
            false
        } else {
            true
        }
    }

    private fun subscribeViewModel() {
        // Tied to viewLifecycleOwner, so updates stop once the view is destroyed and the view
        // lookups below run against a live view.
        viewModel.registerResponse.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Failure -> {
                    LoadingUtils.hideDialog()
                    // The lambda logs the failure's error body under the tag TAGGER.
                    handleApiError(it) {
                        Log.d("TAGGER", "subscribeViewModel: Error " + it.errorBody)
                    }
                }
                // the loading dialog is already shown by the upload step
                Resource.Loading -> {}
                is Resource.Success -> {
                    // A reply can arrive as Success yet carry success false; the user then stays
                    // on this screen with the server message in a toast.
                    if (it.value.success) {
                        Log.d("TAG", "subscribeViewModel: Done")
                        Log.d("TAGRese", "subscribeViewModel: $fileURL")
                        // fileURL is set by the upload step, and the register call is started only
                        // from there.
                        viewModel.saveToken(it.value.accessToken, it.value.userId, fileURL)
                        LoadingUtils.hideDialog()
                        findNavController().navigate(R.id.action_registrationFragment_to_chooseCountryFragment)
                    } else {
                        LoadingUtils.hideDialog()
                        context?.showToast("Error ${it.value.message}")
                    }
                }
            }
        }

        viewModel.uploadResponse.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.Failure -> {
                    LoadingUtils.hideDialog()
                    handleApiError(it) {
                        Log.d("TAGGER", "subscribeViewModel: Error " + it.errorBody)
                    }
                }
                // Shown when the upload starts; the register observer closes it.
                Resource.Loading -> LoadingUtils.showDialog(context, false)
                is Resource.Success -> {
                    // Compared with true, so a missing flag takes the else branch just as false
                    // does.
                    if (it.value.success == true) {
                        Log.d("TAG", "subscribeViewModel: Done")
                        // Kotlin's toString on a null imageUrl gives the text "null", and that
                        // text would be stored and sent.
                        fileURL = it.value.imageUrl.toString()
                        // RegisterRequest arguments are positional, so their order must match its
                        // constructor. Each value is trimmed, so a field holding only spaces
                        // passes the empty check above but is sent as an empty string.
                        viewModel.register(
                            RegisterRequest(
                                view?.findViewById<EditText>(R.id.et_password)!!.text.toString()
                                    .trim(),
                                view?.findViewById<EditText>(R.id.et_city)!!.text.toString().trim(),
                                "000",
                                view?.findViewById<EditText>(R.id.et_dob)!!.text.toString().trim(),
                                view?.findViewById<EditText>(R.id.et_email)!!.text.toString().trim(),
                                fileURL,
                                view?.findViewById<EditText>(R.id.et_firstname)!!.text.toString()
                                    .trim(),
                                view?.findViewById<EditText>(R.id.et_lastname)!!.text.toString()
                                    .trim(),
                                view?.findViewById<EditText>(R.id.et_name)!!.text.toString().trim(),
                                view?.findViewById<EditText>(R.id.et_password)!!.text.toString()
                                    .trim(),
                                view?.findViewById<EditText>(R.id.et_phone)!!.text.toString().trim(),
                                view?.findViewById<EditText>(R.id.et_name)!!.text.toString().trim(),
                            )
                        )
                    } else {
                        // The upload was not accepted. The dialog closes without a message, and
                        // the user can submit again.
                        LoadingUtils.hideDialog()
                    }
                }
            }
        }
    }
}
