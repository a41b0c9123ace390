/*
 * Gson-mapped login reply with the same token, message, success and user id fields as
 * AuthResponse, plus a fileUrl string.
 */
package com.renrotor.eurocareerapp.model.register

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    @SerializedName("accessToken") var accessToken: String,
    @SerializedName("message") var message: String,
    @SerializedName("success") var success: Boolean,
    @SerializedName("userId") var userId: Int,
    @SerializedName("fileUrl") var fileUrl: String
)
