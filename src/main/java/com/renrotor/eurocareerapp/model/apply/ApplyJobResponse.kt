/*
 * Gson-mapped apply result whose fields are nullable, so callers must handle absent keys.
 */
package com.renrotor.eurocareerapp.model.apply

import com.google.gson.annotations.SerializedName

data class ApplyJobResponse(
    @SerializedName("message") var message: String?,
    @SerializedName("success") var success: Boolean?
)
