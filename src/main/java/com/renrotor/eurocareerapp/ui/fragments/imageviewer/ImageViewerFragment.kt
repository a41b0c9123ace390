/*
 * Inflates a layout holding a ZoomageView, then has Picasso load the url argument into it.
 */
package com.renrotor.eurocareerapp.ui.fragments.imageviewer

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.navArgs
import com.jsibbold.zoomage.ZoomageView
import com.renrotor.eurocareerapp.R
import com.squareup.picasso.Picasso

/**
 * Shows the CV image at the url argument, zoomable.
 */
class ImageViewerFragment : Fragment() {
    /**
     * Lazily parsed through ImageViewerFragmentArgs.fromBundle on first access; a missing url
     * throws IllegalArgumentException.
     */
    private val args: ImageViewerFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs here because the view must already exist. Picasso.get() depends on its content
        // provider having started, which is why AppTest acquires that provider.
        Picasso.get().load(args.url).into(view.findViewById<ZoomageView>(R.id.myZoomageView))
    }
}
