/*
 * A static screen: it only inflates its layout and has no logic.
 */
package com.renrotor.eurocareerapp.ui.fragments.terms

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.renrotor.eurocareerapp.R

/**
 * The terms and conditions, opened from registration.
 */
class TermsFragment : Fragment() {
    /**
     * Passes false because the FragmentManager attaches the view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_terms, container, false)
    }
}
