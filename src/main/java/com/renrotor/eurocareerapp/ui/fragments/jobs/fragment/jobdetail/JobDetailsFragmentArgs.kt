// Written as the Safe Args plugin would generate it from my_nav.xml (the plugin needs Gradle).
package com.renrotor.eurocareerapp.ui.fragments.jobs.fragment.jobdetail

import android.os.Bundle
import androidx.navigation.NavArgs
import com.renrotor.eurocareeradminapp.model.jobs.JobResponse
import java.lang.IllegalArgumentException
import kotlin.jvm.JvmStatic

/**
 * Holds the Product that JobsFragmentDirections put in the arguments.
 */
public data class JobDetailsFragmentArgs(
  public val job: JobResponse.Product
) : NavArgs {
  public companion object {
    @JvmStatic
    @Suppress("DEPRECATION")
    public fun fromBundle(bundle: Bundle): JobDetailsFragmentArgs {
      // Gives the Bundle the app's class loader so the Serializable Product can be rebuilt.
      bundle.setClassLoader(JobDetailsFragmentArgs::class.java.classLoader)
      // A missing or null entry throws IllegalArgumentException; an entry of another type fails
      // the cast with ClassCastException.
      val __job = bundle.getSerializable("job") as JobResponse.Product?
          ?: throw IllegalArgumentException("Argument \"job\" is missing and does not have an android:defaultValue")
      return JobDetailsFragmentArgs(__job)
    }
  }
}
