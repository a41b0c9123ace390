/*
 * Fetches all jobs, fetches a user by id and submits job applications through TokenApi, each
 * wrapped in safeApiCall, and writes or reads the access token in UserPreferences; the injected
 * ApiInterface goes unused.
 */
package com.renrotor.eurocareerapp.repository

import com.renrotor.eurocareerapp.db.UserPreferences
import com.renrotor.eurocareerapp.model.apply.ApplyJobRequest
import com.renrotor.eurocareerapp.network.api.ApiInterface
import com.renrotor.eurocareerapp.network.api.TokenApi
import com.renrotor.eurocareerapp.network.extensions.SafeApiCall

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class JobsRepository @Inject constructor(private val api: ApiInterface, private val tokenApi: TokenApi, private val preferences: UserPreferences):SafeApiCall {
    suspend fun getAllJobs() = safeApiCall {
        tokenApi.getAllJobs()
    }
    suspend fun getUserById(id:Int) = safeApiCall {
        tokenApi.getUserById(id)
    }
    suspend fun applyJob(applyJobRequest: ApplyJobRequest) = safeApiCall {
        tokenApi.applyJob(applyJobRequest)
    }
    suspend fun saveToken(token:String){
        preferences.saveToken(token)
    }
    /**
     * Hands back the preferences Flow itself rather than a value read once.
     */
    fun accessToken(): Flow<String?> {
        return preferences.accessToken
    }
}
