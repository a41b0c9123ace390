package com.renrotor.eurocareerapp.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.renrotor.eurocareerapp.R
import dagger.hilt.android.AndroidEntryPoint

/**
 * Hosts the navigation graph my_nav; every screen is a fragment of it.
 */
@AndroidEntryPoint(AppCompatActivity::class)
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }
}
