package com.renrotor.eurocareeradminapp.model.jobs

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class JobResponse(
    @SerializedName("success") var success: Boolean?,
    @SerializedName("message") var message: String?,
    @SerializedName("products") var products: List<Product>?
) {
    /**
     * Serializable so that it can be a navigation argument. imageUrl holds comma-separated URLs;
     * isFullJob is 1 for full time, 0 for part time.
     */
    data class Product(
        @SerializedName("id") var id: Int?,
        @SerializedName("title") var title: String?,
        @SerializedName("description") var description: String?,
        @SerializedName("imageUrl") var imageUrl: String?,
        @SerializedName("country") var country: String?,
        @SerializedName("province") var province: String?,
        @SerializedName("jobPosition") var jobPosition: String?,
        @SerializedName("isFullJob") var isFullJob: Int?
    ) : Serializable
}
