/*
 * Keeps a small set of user values (id, country, auth, pin, file url, token and a terms flag) in
 * one Preferences DataStore and exposes each one as a Flow. Each save is a suspend edit that
 * writes one key inside a DataStore transaction. Each read maps the store's data flow to one key,
 * giving null until that key has been saved. All instances use the single store declared on
 * Context, so a write made through one instance reaches collectors of another.
 */
package com.renrotor.eurocareerapp.db

import android.content.Context
import android.util.Log
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * The delegate is declared at top level so the process keeps one DataStore for this file name,
 * because DataStore fails at runtime when two instances are active on the same file.
 */
val Context.dataStore: DataStore<Preferences> by preferencesDataStore(name = "user_preferences")

class UserPreferences @Inject constructor(@ApplicationContext context: Context) {

    // The application context is used so the store does not depend on the lifetime of an Activity.
    private val appContext = context.applicationContext

    // These key names are what is stored on disk, so renaming one orphans the values already saved
    // under it.
    companion object {
        val ID = intPreferencesKey("id")
        val COUNTRY = stringPreferencesKey("country")
        val AUTH = stringPreferencesKey("auth")
        val PIN = stringPreferencesKey("pin")
        val FileURL = stringPreferencesKey("file_url")
        val TOKEN = stringPreferencesKey("token")
        val TERMS = booleanPreferencesKey("terms")
    }


    // Save token
    suspend fun saveToken(token: String) {
        appContext.dataStore.edit { preferences ->
            preferences[TOKEN] = token
        }
    }

    // Get token as Flow
    val accessToken: Flow<String?> get() {
        // Each access builds a new mapped flow. It emits the current value when collected and
        // emits again after any edit, even one that only changed another key.
        return appContext.dataStore.data.map { preferences ->
            preferences[TOKEN]
        }
    }

    // Set Terms
    suspend fun setAcceptTerms(terms: Boolean) {
        appContext.dataStore.edit { preferences ->
            preferences[TERMS] = terms
        }
    }

    // Get Terms as Flow
    fun getAccessTerms(): Flow<Boolean?> {
        return appContext.dataStore.data.map { preferences ->
            preferences[TERMS]
        }
    }

    // Save file url
    suspend fun saveFileUrl(fileUrl: String) {
        Log.d("TAGFileUrl", "saveFileUrl: ${fileUrl}")
        appContext.dataStore.edit { preferences ->
            preferences[FileURL] = fileUrl
        }
    }

    // Get file url as Flow
    val accessFileUrl: Flow<String?> get() {
        return appContext.dataStore.data.map { preferences ->
            preferences[FileURL]
        }
    }

    suspend fun saveId(id: Int) {
        appContext.dataStore.edit { preferences ->
            preferences[ID] = id
        }
    }


    // Get id as Flow
    val accessId: Flow<Int?> get() {
        return appContext.dataStore.data.map { preferences ->
            preferences[ID]
        }
    }


    suspend fun saveCountry(country: String) {
        appContext.dataStore.edit { preferences ->
            preferences[COUNTRY] = country
        }
    }


    // Get country as Flow
    val accessCountry: Flow<String?> get() {
        return appContext.dataStore.data.map { preferences ->
            preferences[COUNTRY]
        }
    }

    suspend fun saveAuthentication(auth: String) {
        appContext.dataStore.edit { preferences ->
            preferences[AUTH] = auth
        }
    }


    // Get auth as Flow
    fun getAccessAuth(): Flow<String?> {
        return appContext.dataStore.data.map { preferences ->
            preferences[AUTH]
        }
    }


    suspend fun savePin(pin: String) {
        appContext.dataStore.edit { preferences ->
            preferences[PIN] = pin
        }
    }


    // Get pin as Flow
    fun getAccessPin(): Flow<String?> {
        return appContext.dataStore.data.map { preferences ->
            preferences[PIN]
        }
    }


    // Removes every key, including the terms flag. After this, every read flow emits null.
    suspend fun clear(){
        appContext.dataStore.edit {
            it.clear()
        }
    }


}
