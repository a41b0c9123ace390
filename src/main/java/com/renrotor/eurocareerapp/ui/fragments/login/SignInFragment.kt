/*
 * Runs the sign-in screen: it passes typed credentials to SignInViewModel and reacts to the login
 * result it publishes. onViewCreated wires the click listeners first, then observes loginResponse.
 * A Loading result shows the dialog and any other result hides it. An accepted login saves the
 * returned credentials and moves to the jobs screen; a refused one only shows its message, and
 * failures go to the shared error handler.
 */
package com.renrotor.eurocareerapp.ui.fragments.login

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController
import com.renrotor.eurocareerapp.R
import com.renrotor.eurocareerapp.network.extensions.Resource
import com.renrotor.eurocareerapp.util.LoadingUtils
import com.renrotor.eurocareerapp.util.handleApiError
import com.renrotor.eurocareerapp.util.showToast
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.android.synthetic.main.fragment_sign_in.*

@AndroidEntryPoint(Fragment::class)
class SignInFragment: Hilt_SignInFragment() {
    private val viewModel: SignInViewModel by viewModels()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sign_in, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUi()
        subscribeViewModel()
    }

    private fun subscribeViewModel() {
        // Tying the observer to viewLifecycleOwner removes it when the view is destroyed, so a
        // re-created view does not stack duplicate observers.
        viewModel.loginResponse.observe(viewLifecycleOwner) { result ->
            if (result is Resource.Loading) {
                LoadingUtils.showDialog(context, false)
            } else {
                LoadingUtils.hideDialog()
            }
            if (result is Resource.Success) {
                // A Success can still carry a refusal from the server; then only the message is
                // shown and the user stays here.
                if (result.value.success) {
                    Log.d("TAG", "subscribeViewModel: Done")
                    context?.run {
                        showToast(result.value.message)
                    }
                    viewModel.saveToken(result.value.accessToken, result.value.userId, result.value.fileUrl)
                    LoadingUtils.hideDialog()
                    findNavController().navigate(R.id.action_signInFragment_to_jobsFragment)
                } else {
                    context?.run {
                        showToast(result.value.message)
                    }
                }

            } else if (result is Resource.Failure) {
                // The block passed here only logs the error body.
                handleApiError(result) {
                    Log.d("TAGGER", "subscribeViewModel: Error ${result.errorBody}")
                }
            }
        }
    }
    private fun initUi(){
        // The synthetic view lookups need the layout inflated in onCreateView, which is why initUi
        // runs from onViewCreated.
        tv_signUp!!.setOnClickListener {
            findNavController().navigate(R.id.action_signInFragment_to_registrationFragment)
        }
        btnRest!!.setOnClickListener {
            // Emptiness is checked before trimming, so a name of "  " passes the check and is sent
            // as "".
            if (et_name!!.text.toString().isNotEmpty() && etPassword!!.text.toString().isNotEmpty()){
                viewModel.login(et_name.text.toString().trim(), etPassword.text.toString().trim() )
            }
        }

        forgetPassword!!.setOnClickListener {
            findNavController().navigate(R.id.action_signInFragment_to_forgetPasswordFragment)
        }
    }

}
