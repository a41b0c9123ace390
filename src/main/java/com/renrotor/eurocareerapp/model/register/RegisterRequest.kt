/*
 * Registration payload of twelve nullable strings, password and c_password among them; unlike the
 * other models it has no @SerializedName annotations.
 */
package com.renrotor.eurocareerapp.model.register

public data class RegisterRequest(
    var c_password: String?,
    var city: String?,
    var country: String?,
    var dob: String?,
    var email: String?,
    var fileUrl: String?,
    var firstName: String?,
    var lastName: String?,
    var name: String?,
    var password: String?,
    var phoneNo: String?,
    var username: String?,
)
