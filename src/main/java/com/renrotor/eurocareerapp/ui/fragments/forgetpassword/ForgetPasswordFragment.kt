/*
 * Sends a Firebase Authentication password-reset email to the address typed into et_name when the
 * reset button is tapped. The button is disabled while a request is pending and re-enabled by the
 * success or failure listener, so further taps cannot start another request in the meantime. All
 * feedback is shown through toasts, and an empty field sends nothing.
 */
package com.renrotor.eurocareerapp.ui.fragments.forgetpassword

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.renrotor.eurocareerapp.R
import com.google.android.material.button.MaterialButton
import com.google.firebase.auth.FirebaseAuth

class ForgetPasswordFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_forget_password, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<MaterialButton>(R.id.btnRest).setOnClickListener {

            // Only emptiness is checked, so whitespace-only text counts as filled in and is sent
            // unchanged.
            if (requireView().findViewById<EditText>(R.id.et_name).text.toString().isNotEmpty()){
                // Only the listeners below re-enable the button, so it stays disabled until the
                // task finishes.
                requireView().findViewById<MaterialButton>(R.id.btnRest).isEnabled = false
                Toast.makeText(requireContext(),"Please wait",Toast.LENGTH_SHORT).show()
                // If the task fails, this listener does nothing and the failure listener below
                // handles the button and message.
                FirebaseAuth.getInstance().sendPasswordResetEmail(requireView().findViewById<EditText>(R.id.et_name).text.toString()).addOnCompleteListener{task ->
                    // The answer may come after this screen is left, so it uses the view it was asked from.
                    if (task.isSuccessful){
                        view.findViewById<MaterialButton>(R.id.btnRest).isEnabled = true
                        Toast.makeText(view.context,"Check your email to reset password",Toast.LENGTH_SHORT).show()
                    }
                }.addOnFailureListener {
                    view.findViewById<MaterialButton>(R.id.btnRest).isEnabled = true
                    // A null message turns into the text "null" through toString.
                    Toast.makeText(view.context,it.message.toString(),Toast.LENGTH_SHORT).show()
                }
            }else{
                Toast.makeText(requireContext(),"Enter email address",Toast.LENGTH_SHORT).show()
            }
        }
    }
}
