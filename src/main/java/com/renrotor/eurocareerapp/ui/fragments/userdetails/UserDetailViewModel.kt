/*
 * Holds the user-detail request state for UserDetailFragment. getUserById runs the repository call
 * and publishes Loading and then the returned Resource into a private MutableLiveData, which
 * getUserResponse exposes read-only.
 */
package com.renrotor.eurocareerapp.ui.fragments.userdetails

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renrotor.eurocareerapp.model.user.UserResponse
import com.renrotor.eurocareerapp.network.extensions.Resource
import com.renrotor.eurocareerapp.repository.JobsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class UserDetailViewModel @Inject constructor(private val repository: JobsRepository) : ViewModel() {
    /*Get User Data by ID*/
    private val _userResponse = MutableLiveData<Resource<UserResponse>>()
    fun getUserResponse(): LiveData<Resource<UserResponse>> {
        return _userResponse
    }

    /**
     * Setting value needs the main thread, which viewModelScope uses. The launch is cancelled when
     * the view model is cleared.
     */
    fun getUserById(id: Int): Job = viewModelScope.launch {
        _userResponse.value = Resource.Loading
        _userResponse.value = repository.getUserById(id)
    }
}
