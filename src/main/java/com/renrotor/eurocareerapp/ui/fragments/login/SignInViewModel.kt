/*
 * Signs a user in with Firebase email and password and, only when that succeeds, calls the
 * repository's login and publishes its result through loginResponse, which is set to Loading at
 * the start of each attempt. A Firebase failure publishes a Failure carrying the exception
 * message, and a cancellation publishes a generic Failure. saveToken stores the token, id and file
 * URL through the repository.
 */
package com.renrotor.eurocareerapp.ui.fragments.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.renrotor.eurocareerapp.model.register.LoginResponse
import com.renrotor.eurocareerapp.network.extensions.Resource
import com.renrotor.eurocareerapp.repository.AuthRepository
import com.google.firebase.auth.FirebaseAuth

import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@HiltViewModel
class SignInViewModel @Inject constructor(private val repository: AuthRepository) : ViewModel() {
    /**
     * Only this class writes the backing value; observers get the read-only view below.
     */
    private val _loginResponse = MutableLiveData<Resource<LoginResponse>>()
    val loginResponse: LiveData<Resource<LoginResponse>>
        get() = _loginResponse

    /**
     * Assigned on each login call, so reading it before the first login throws.
     */
    lateinit var auth: FirebaseAuth

    fun login(email: String, password: String) {
        _loginResponse.value = Resource.Loading

        auth = FirebaseAuth.getInstance()
        auth.signInWithEmailAndPassword(email, password)
            .addOnCompleteListener {
                if (it.isSuccessful) {
                    // The repository call runs in viewModelScope, so it is cancelled when the
                    // ViewModel is cleared.
                    viewModelScope.launch {
                        _loginResponse.value = repository.login(email, password)
                    }
                } else if (it.isCanceled) {
                    // A canceled task reaches no failure listener.
                    _loginResponse.value = Resource.Failure(
                        false,
                        null,
                        null,
                        "Something went wrong"
                    )
                }
            }
            .addOnFailureListener {
                // A failed task reaches both listeners; only this one answers it, with its message.
                _loginResponse.value = Resource.Failure(false, null, null,it.message.toString())

            }

    }

    fun saveToken(token: String, id: Int, fileUrl: String) {
        // Blocks the calling thread until all three saves finish, in this order.
        runBlocking {
            repository.saveToken(token)
            repository.saveId(id)
            repository.saveFileUrl(fileUrl)
        }
    }


}
