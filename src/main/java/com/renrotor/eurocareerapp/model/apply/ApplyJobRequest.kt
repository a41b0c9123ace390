/*
 * Gson-mapped request body tying a user and a job to the submitted CV URL.
 */
package com.renrotor.eurocareerapp.model.apply

import com.google.gson.annotations.SerializedName

data class ApplyJobRequest(
    @SerializedName("userId") val userId: Int,
    @SerializedName("jobId") val jobId: Int,
    @SerializedName("cvUrl") val cvUrl: String
)
