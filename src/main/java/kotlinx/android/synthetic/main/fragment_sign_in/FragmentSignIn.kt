// Stand-in for the view accessors that the retired kotlin-android-extensions plugin generated for
// layout fragment_sign_in (the plugin no longer runs with this Kotlin version).
package kotlinx.android.synthetic.main.fragment_sign_in

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.renrotor.eurocareerapp.R

val Fragment.et_name: EditText get() = requireView().findViewById(R.id.et_name)
val Fragment.etPassword: EditText get() = requireView().findViewById(R.id.etPassword)
val Fragment.btnRest: MaterialButton get() = requireView().findViewById(R.id.btnRest)
val Fragment.tv_signUp: TextView get() = requireView().findViewById(R.id.tv_signUp)
val Fragment.forgetPassword: TextView get() = requireView().findViewById(R.id.forgetPassword)
