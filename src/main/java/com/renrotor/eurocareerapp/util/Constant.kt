package com.renrotor.eurocareerapp.util

import android.content.SharedPreferences
import android.widget.ImageView
import com.renrotor.eurocareerapp.R

/**
 * App-wide values; MyApplication sets the preferences at start.
 */
object Constant {
    var sharedPreferences: SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    var deviceToken: String? = null

    /**
     * flag is the saved selectedFlag: 1 Austria, 2 Croatia, 3 EU; any other value leaves the image as it is.
     */
    fun showSelectedCountryFlag(imageView: ImageView, flag: Int) {
        when (flag) {
            1 -> imageView.setImageResource(R.drawable.ic_austria_full_flag)
            2 -> imageView.setImageResource(R.drawable.ic_croatia_full_flag)
            3 -> imageView.setImageResource(R.drawable.ic_eu_full_flag)
        }
    }
}
