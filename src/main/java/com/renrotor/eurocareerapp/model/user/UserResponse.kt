package com.renrotor.eurocareerapp.model.user

import com.google.gson.annotations.SerializedName
import com.renrotor.eurocareerapp.model.register.RegisterRequest

/**
 * The user has the fields given at registration; the backend leaves the passwords out.
 */
data class UserResponse(
    @SerializedName("success") var success: Boolean?,
    @SerializedName("message") var message: String?,
    @SerializedName("user") var user: RegisterRequest?
)
