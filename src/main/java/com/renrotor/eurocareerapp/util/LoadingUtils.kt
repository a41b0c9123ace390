/*
 * Keeps a single Dialog reference; showing replaces any dialog already up.
 */
package com.renrotor.eurocareerapp.util

import android.app.Dialog
import android.content.Context
import com.renrotor.eurocareerapp.R

/**
 * One loading dialog at a time.
 */
object LoadingUtils {
    private var dialog: Dialog? = null

    fun showDialog(context: Context?, cancelable: Boolean) {
        // Dismisses any earlier dialog first, even when the context is null and nothing new is
        // shown.
        hideDialog()
        if (context == null) return
        dialog = Dialog(context).apply {
            setContentView(R.layout.layout_loading)
            setCancelable(cancelable)
            show()
        }
    }

    fun hideDialog() {
        dialog?.dismiss()
        dialog = null
    }
}
