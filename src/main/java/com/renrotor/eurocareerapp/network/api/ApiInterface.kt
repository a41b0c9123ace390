/*
 * Retrofit declarations for the calls that need no token; each path resolves against AppModule's
 * base URL.
 */
package com.renrotor.eurocareerapp.network.api

import com.renrotor.eurocareerapp.model.login.LoginRequest
import com.renrotor.eurocareerapp.model.register.AuthResponse
import com.renrotor.eurocareerapp.model.register.LoginResponse
import com.renrotor.eurocareerapp.model.register.RegisterRequest
import com.renrotor.eurocareerapp.model.upload.UploadResponse
import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

/**
 * Calls made before a token exists.
 */
interface ApiInterface {
    /**
     * Gson builds the body from LoginRequest and parses the answer into LoginResponse.
     */
    @POST("login")
    suspend fun loginUser(@Body loginRequest: LoginRequest): LoginResponse

    @POST("register")
    suspend fun registerUser(@Body user: RegisterRequest): AuthResponse

    /**
     * Sends one multipart part; UploadResponse.imageUrl is then stored as the user's CV URL.
     */
    @Multipart
    @POST("upload")
    suspend fun uploadPdf(@Part file: MultipartBody.Part): UploadResponse
}
