// Written as the Safe Args plugin would generate it from my_nav.xml (the plugin needs Gradle).
package com.renrotor.eurocareerapp.ui.fragments.imageviewer

import android.os.Bundle
import androidx.navigation.NavArgs
import java.lang.IllegalArgumentException
import kotlin.jvm.JvmStatic

public data class ImageViewerFragmentArgs(
  public val url: String
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): ImageViewerFragmentArgs {
      bundle.setClassLoader(ImageViewerFragmentArgs::class.java.classLoader)
      val __url = bundle.getString("url")
          ?: throw IllegalArgumentException("Argument \"url\" is missing and does not have an android:defaultValue")
      return ImageViewerFragmentArgs(__url)
    }
  }
}
