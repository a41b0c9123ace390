package com.renrotor.eurocareerapp.model.upload

import com.google.gson.annotations.SerializedName

/**
 * imageUrl is where the backend serves the uploaded file, whatever its type.
 */
data class UploadResponse(
    @SerializedName("success") var success: Boolean?,
    @SerializedName("imageUrl") var imageUrl: String?
)
