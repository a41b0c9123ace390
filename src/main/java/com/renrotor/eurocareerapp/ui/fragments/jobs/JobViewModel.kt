/*
 * Loads all jobs through JobsRepository and publishes the result as a Resource on LiveData that
 * screens observe. Loading is posted first, and then whatever the repository returns replaces it.
 * Only this class writes the value, while others read allJobsResponse.
 */
package com.renrotor.eurocareerapp.ui.fragments.jobs

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.renrotor.eurocareeradminapp.model.jobs.JobResponse
import com.renrotor.eurocareerapp.network.extensions.Resource
import com.renrotor.eurocareerapp.repository.JobsRepository
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@HiltViewModel
class JobViewModel @Inject constructor(
    private val repository: JobsRepository
) : ViewModel() {

    private val _allJobsResponse = MutableLiveData<Resource<JobResponse>>()
    val allJobsResponse: LiveData<Resource<JobResponse>> get() = _allJobsResponse

    /**
     * The returned Job lets callers cancel or join the load, and viewModelScope cancels it when
     * the ViewModel is cleared.
     */
    fun getAllJobs(): Job {
        return viewModelScope.launch {
            _allJobsResponse.value = Resource.Loading
            val response = repository.getAllJobs()
            _allJobsResponse.value = response
        }
    }
}
