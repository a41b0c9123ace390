package com.renrotor.eurocareerapp.util

import android.content.Context
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.renrotor.eurocareerapp.network.extensions.Resource
import org.json.JSONObject

fun Context.showToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * Shows why the call failed (the message of the backend's error body where there is one), then runs the
 * caller's fallback.
 */
fun Fragment.handleApiError(failure: Resource.Failure, fallback: (() -> Unit)? = null) {
    val body = failure.errorBody?.string()
    val text = when {
        failure.isNetworkError -> "Please check your internet connection"
        body != null -> runCatching { JSONObject(body).getString("message") }.getOrDefault(body)
        else -> failure.message
    }
    requireContext().showToast(text ?: "Something went wrong")
    fallback?.invoke()
}
