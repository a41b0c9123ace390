/*
 * Supplies two Retrofit services as singletons, both at the base URL from the manifest and both
 * parsing JSON with Gson. ApiInterface uses a plain OkHttp client for calls made before sign-in.
 * TokenApi uses a client whose interceptor adds the saved access token to each request.
 */
package com.renrotor.eurocareerapp.di

import android.content.Context
import android.content.pm.PackageManager
import com.renrotor.eurocareerapp.db.UserPreferences
import com.renrotor.eurocareerapp.network.api.ApiInterface
import com.renrotor.eurocareerapp.network.api.TokenApi
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

@Module
@InstallIn(SingletonComponent::class)
object AppModule {

    /**
     * The backend address is the manifest's api_base_url meta-data.
     */
    private fun retrofit(context: Context, client: OkHttpClient): Retrofit {
        // Throws if the manifest has no meta-data bundle or no api_base_url key; Retrofit needs
        // the URL to end with a slash because the service paths are relative.
        val metaData = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        return Retrofit.Builder()
            .baseUrl(metaData.getString("api_base_url")!!)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }

    @Provides
    @Singleton
    fun provideApiInterface(@ApplicationContext context: Context): ApiInterface =
        retrofit(context, OkHttpClient()).create(ApiInterface::class.java)

    // Each call carries the token saved at sign-in or registration.
    @Provides
    @Singleton
    fun provideTokenApi(@ApplicationContext context: Context, preferences: UserPreferences): TokenApi {
        // The token is read at each request, not when the client is built, so a token saved or
        // replaced later is used without rebuilding TokenApi. runBlocking bridges the flow into
        // OkHttp's synchronous interceptor thread.
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val token = runBlocking { preferences.accessToken.first() }
            // header() replaces any Authorization header already on the request.
            chain.proceed(chain.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build()
        return retrofit(context, client).create(TokenApi::class.java)
    }
}
