/*
 * Gson-mapped authentication reply carrying the access token, a message, a success flag and a
 * numeric user id.
 */
package com.renrotor.eurocareerapp.model.register

import com.google.gson.annotations.SerializedName

data class AuthResponse(
    @SerializedName("accessToken") var accessToken: String,
    @SerializedName("message") var message: String,
    @SerializedName("success") var success: Boolean,
    @SerializedName("userId") var userId: Int
)
