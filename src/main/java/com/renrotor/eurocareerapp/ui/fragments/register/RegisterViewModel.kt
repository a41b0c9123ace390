/*
 * Signs a user up with Firebase email and password, then passes the same request to the
 * repository, and also uploads a PDF by file path. Each result is published as a Resource on its
 * own LiveData, which the screen observes. The repository call starts only from the Firebase
 * completion callback, so it never runs unless the Firebase account was created. saveToken stores
 * the token, id and file URL through the repository once registration data is known.
 */
package com.renrotor.eurocareerapp.ui.fragments.register

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renrotor.eurocareerapp.model.register.AuthResponse
import com.renrotor.eurocareerapp.model.upload.UploadResponse
import com.renrotor.eurocareerapp.model.register.RegisterRequest
import com.renrotor.eurocareerapp.network.extensions.Resource
import com.renrotor.eurocareerapp.repository.AuthRepository
import com.google.firebase.auth.FirebaseAuth
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@HiltViewModel
class RegisterViewModel @Inject constructor(private val repository: AuthRepository):ViewModel() {

    private val _registerResponse: MutableLiveData<Resource<AuthResponse>> = MutableLiveData()
    private val _uploadResponse: MutableLiveData<Resource<UploadResponse>> = MutableLiveData()

    private lateinit var auth: FirebaseAuth


    val registerResponse:LiveData<Resource<AuthResponse>>
        get() = _registerResponse

    val uploadResponse:LiveData<Resource<UploadResponse>>
        get() = _uploadResponse

    fun register(user:RegisterRequest){
        auth = FirebaseAuth.getInstance()
        auth.createUserWithEmailAndPassword(user.email.toString(), user.password.toString())
            .addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    // Loading is set first so observers can show progress while the suspending
                    // repository call runs; its result then replaces Loading.
                    viewModelScope.launch {
                        _registerResponse.value = Resource.Loading
                        _registerResponse.value = repository.register(user)
                    }
                } else {
                    // On a failed task, the failure listener below also runs, so observers may
                    // receive two Failure values, the later one carrying the exception message.
                    _registerResponse.value =
                        Resource.Failure(false, null, null, "Something went wrong")
                }

            }.addOnFailureListener { e ->
                _registerResponse.value =
                    Resource.Failure(false, null, null, e.message.toString())
            }



    }

    /**
     * Returns the Job so a caller can cancel or wait for the upload; the value goes Loading, then
     * the repository result.
     */
    fun uploadPdf(filePath:String): Job = viewModelScope.launch {
        _uploadResponse.value = Resource.Loading
        _uploadResponse.value = repository.uploadPdf(filePath)
    }

    fun saveToken(token: String,id:Int,fileUrl:String){
        Log.d("TAGFileUrl", "saveFileUrl1: $fileUrl")
        // runBlocking makes the caller wait until all three values are saved, in this order.
        runBlocking {
            repository.saveToken(token)
            repository.saveId(id)
            repository.saveFileUrl(fileUrl)
        }
    }
}
