/*
 * Lets a lifecycle-bound LiveData observation fire a single time.
 */
package com.renrotor.eurocareerapp.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

// Delivers only the first value, then stops observing
fun <T> LiveData<T>.observeOnce(lifecycleOwner: LifecycleOwner, observer: Observer<T>) {
    observe(lifecycleOwner, object : Observer<T> {
        override fun onChanged(value: T) {
            // Unregisters before forwarding, so values set from inside the callback do not reach
            // this wrapper again.
            removeObserver(this)
            observer.onChanged(value)
        }
    })
}
