// Written as the Safe Args plugin would generate it from my_nav.xml (the plugin needs Gradle).
package com.renrotor.eurocareerapp.ui.fragments.jobs

import android.os.Bundle
import androidx.navigation.NavDirections
import com.renrotor.eurocareeradminapp.model.jobs.JobResponse
import com.renrotor.eurocareerapp.R

/**
 * The private constructor leaves the companion factory as the only way in.
 */
public class JobsFragmentDirections private constructor() {
  private data class ActionJobsFragmentToJobDetailsFragment(
    public val job: JobResponse.Product
  ) : NavDirections {
    public override val actionId: Int = R.id.action_jobsFragment_to_jobDetailsFragment

    /**
     * A fresh Bundle is built on each read. The job is stored under "job", the key
     * JobDetailsFragmentArgs.fromBundle reads.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putSerializable("job", this.job)
        return result
      }
  }

  public companion object {
    /**
     * Wraps the tapped row's Product so the details screen receives it through navigation.
     */
    public fun actionJobsFragmentToJobDetailsFragment(job: JobResponse.Product): NavDirections =
        ActionJobsFragmentToJobDetailsFragment(job)
  }
}
