/*
 * Retrofit declarations for jobs, profile and applying, each sent with the bearer token.
 */
package com.renrotor.eurocareerapp.network.api

import com.renrotor.eurocareeradminapp.model.jobs.JobResponse
import com.renrotor.eurocareerapp.model.apply.ApplyJobRequest
import com.renrotor.eurocareerapp.model.apply.ApplyJobResponse
import com.renrotor.eurocareerapp.model.user.UserResponse
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Calls that need the saved token; AppModule's client adds it to each request.
 */
interface TokenApi {
    @GET("jobs")
    suspend fun getAllJobs(): JobResponse

    /**
     * Retrofit replaces {id} with the id argument, for example users/3.
     */
    @GET("users/{id}")
    suspend fun getUserById(@Path("id") id: Int): UserResponse

    @POST("apply")
    suspend fun applyJob(@Body applyJobRequest: ApplyJobRequest): ApplyJobResponse
}
