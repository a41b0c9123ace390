package com.renrotor.eurocareerapp.network.extensions

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.HttpException

interface SafeApiCall {
    /**
     * Runs the call off the main thread and turns its outcome into a Resource: an HTTP error keeps its
     * code and body, anything else counts as a network error.
     */
    suspend fun <T> safeApiCall(apiCall: suspend () -> T): Resource<T> = withContext(Dispatchers.IO) {
        try {
            Resource.Success(apiCall())
        } catch (e: HttpException) {
            Resource.Failure(false, e.code(), e.response()?.errorBody(), e.message())
        } catch (e: Exception) {
            Resource.Failure(true, null, null, e.message)
        }
    }
}
