/*
 * Sends login, registration and file-upload requests through the injected ApiInterface, each
 * wrapped in safeApiCall from SafeApiCall, and stores the user id, token or file URL in
 * UserPreferences through separate save methods.
 */
package com.renrotor.eurocareerapp.repository

import android.util.Log

import com.renrotor.eurocareerapp.db.UserPreferences
import com.renrotor.eurocareerapp.model.login.LoginRequest
import com.renrotor.eurocareerapp.model.register.RegisterRequest
import com.renrotor.eurocareerapp.network.api.ApiInterface
import com.renrotor.eurocareerapp.network.extensions.SafeApiCall

import java.io.File

import javax.inject.Inject

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

class AuthRepository @Inject constructor(private val api:ApiInterface, private val preferences:UserPreferences):SafeApiCall {

    suspend fun login(email:String,password:String)= safeApiCall {
        api.loginUser(LoginRequest(email,password))
    }
    suspend fun register(user: RegisterRequest) = safeApiCall {
        api.registerUser(user)
    }
    /**
     * Wraps the file at filePath in a multipart part under the form field "file", with the file's
     * own name and a wildcard media type whatever its real type.
     */
    suspend fun uploadPdf(filePath: String) = safeApiCall {
        // Create a file from the path
        val file = File(filePath)

        // Create a RequestBody from the file
        val requestBody = file.asRequestBody("*/*".toMediaTypeOrNull())

        // Create a MultipartBody.Part from the RequestBody
        val filePart = MultipartBody.Part.createFormData("file", file.name, requestBody)

        // Call the API with the multipart request
        api.uploadPdf(filePart)
    }
    /**
     * The save methods forward straight to UserPreferences without safeApiCall, so any exception
     * from preferences reaches the caller.
     */
    suspend fun saveId(id:Int){
        preferences.saveId(id)
    }
    suspend fun saveToken(token:String){
        preferences.saveToken(token)
    }
    suspend fun saveFileUrl(fileUrl:String){
        Log.d("TAGFileUrl", "saveFileUrl2: $fileUrl")
        preferences.saveFileUrl(fileUrl)
    }
}
