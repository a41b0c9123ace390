package com.renrotor.eurocareerapp.network.extensions

import okhttp3.ResponseBody

/**
 * Not sealed: the screens' when statements list only the states they handle.
 */
abstract class Resource<out T> {
    data class Success<out T>(val value: T) : Resource<T>()

    /**
     * isNetworkError: no HTTP answer at all; errorCode and errorBody come from an HTTP error answer.
     */
    data class Failure(
        val isNetworkError: Boolean,
        val errorCode: Int?,
        val errorBody: ResponseBody?,
        val message: String?
    ) : Resource<Nothing>()

    object Loading : Resource<Nothing>()
}
