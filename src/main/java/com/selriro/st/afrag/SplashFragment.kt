/*
 * Shows the start screen and routes to mainFragment, logging in first when needed. onCreateView
 * builds a StartLayBinding by hand and keeps it until onDestroyView. onViewCreated checks the
 * account token held by the activity-scoped MainViewModel, then either navigates at once or runs
 * login on a background thread and navigates afterwards.
 */
package com.selriro.st.afrag

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.selriro.st.databinding.StartLayBinding
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SplashFragment : Fragment() {

    /**
     * Same class and activity store as SettingsFragment's mainViewModel, so both get one
     * MainViewModel instance.
     */
    private val viewModel: MainViewModel by createViewModelLazy(MainViewModel::class,
        SplashViewModelStoreProvider(this),
        factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity(), null) })
  var binding: StartLayBinding? = null

  /**
   * Each required view is looked up in turn, and the first absent one stops the chain. For
   * example, with frame_refistr present and imageView absent, the exception names imageView's
   * resource. The root must be a ConstraintLayout or the cast throws.
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      val view = inflater.inflate(R.layout.start_lay, container, false)
      // Id of the view looked up last, reported when it is missing
      var missingId = R.id.frame_refistr
      val frameRefistr = view.findViewById<FrameLayout>(R.id.frame_refistr)
      if (frameRefistr != null) {
          missingId = R.id.imageView
          val imageView = view.findViewById<ImageView>(R.id.imageView)
          if (imageView != null) {
              missingId = R.id.progressBar3
              val progressBar = view.findViewById<ProgressBar>(R.id.progressBar3)
              if (progressBar != null) {
                  binding = StartLayBinding(view as ConstraintLayout, frameRefistr, imageView, progressBar)

    return binding?.getRoot()!!
              }
          }
      }
      val resourceName = view.resources.getResourceName(missingId)
      throw NullPointerException("Missing required view with ID: " + resourceName)
}



override fun onDestroyView() {
  super.onDestroyView()
    // The fragment can outlive its view, so the binding is dropped here to stop holding destroyed
    // views.
    binding = null

}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Only the token's length reaches the log, never the token itself.
        Log.i("onVieated", "token length:  ${viewModel.account().token.length}")




           // A token longer than 3 characters counts as logged in; an empty token (length 0) takes
           // the login path.
           if (viewModel.account().token.length>3) {
                NavHostFragment.findNavController(this).navigate(R.id.mainFragment)

            } else {
                // login runs off the main thread, and navigation switches back to Main because the
                // nav controller must be used there. The coroutine is tied to the fragment's
                // lifecycle and is cancelled with it. Navigation follows whenever login returns,
                // without rechecking the token.
                lifecycleScope.launch(Dispatchers.IO) {
                    viewModel.login()
                                  withContext(Dispatchers.Main) {
                        NavHostFragment.findNavController(this@SplashFragment).navigate(R.id.mainFragment)
                }

                }

    }
}
}
