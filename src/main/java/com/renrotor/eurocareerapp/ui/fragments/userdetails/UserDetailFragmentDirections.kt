// Written as the Safe Args plugin would generate it from my_nav.xml (the plugin needs Gradle).
package com.renrotor.eurocareerapp.ui.fragments.userdetails

import android.os.Bundle
import androidx.navigation.NavDirections
import com.renrotor.eurocareerapp.R

/**
 * The private constructor leaves the companion factories as the only way in.
 */
public class UserDetailFragmentDirections private constructor() {
  /**
   * Both actions carry only a url, so one class serves both and takes the action id as a field.
   */
  private data class ActionWithUrl(
    public override val actionId: Int,
    public val url: String
  ) : NavDirections {
    /**
     * Uses the "url" key that DocxFragmentArgs and ImageViewerFragmentArgs read back.
     */
    public override val arguments: Bundle
      get() {
        val result = Bundle()
        result.putString("url", this.url)
        return result
      }
  }

  public companion object {
    public fun actionUserDetailFragmentToDocxFragment(url: String): NavDirections =
        ActionWithUrl(R.id.action_userDetailFragment_to_docxFragment, url)

    public fun actionUserDetailFragmentToImageViewerFragment(url: String): NavDirections =
        ActionWithUrl(R.id.action_userDetailFragment_to_imageViewerFragment, url)
  }
}
