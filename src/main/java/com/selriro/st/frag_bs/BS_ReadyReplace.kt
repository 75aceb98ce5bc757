/*
 * Bottom sheet telling the user to install the replaced dial: it names the app returned by
 * OpenAppName(), opens the packageTo() package from button40, and shows button60 for the
 * youtubeLink() link only when that link is not empty. ReplaceExpandListener opens the sheet fully
 * on its first layout.
 */
package com.selriro.st.frag_bs

import android.view.LayoutInflater
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.selriro.st.R
import com.selriro.st.ktln.OpenAppName
import com.selriro.st.ktln.click
import com.selriro.st.ktln.openPackage
import com.selriro.st.ktln.openYoutube
import com.selriro.st.ktln.packageTo
import com.selriro.st.ktln.youtubeLink
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BS_ReadyReplace : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.ready_replace, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.viewTreeObserver.addOnGlobalLayoutListener(ReplaceExpandListener(view, this))

        getView()?.findViewById<TextView?>(R.id.textView50)!!.apply {
            this.setText(getString(R.string.go_to_the_app_and_install_the_replaced_dial_on_the_watch,
              requireContext().OpenAppName()
            ))
        }

        getView()?.findViewById<View>(R.id.button40)?.apply {
            click {
                requireActivity().openPackage(requireContext().packageTo())
                dismiss()
            }
        }

         val yLink = requireContext().youtubeLink()

        getView()?.findViewById<Button?>(R.id.button60)!!.apply {
            // INVISIBLE rather than GONE keeps the button's space in the layout when the link is
            // empty.
            this.visibility =  if (yLink.isNotEmpty()) View.VISIBLE  else View.INVISIBLE
        }
        // The click handler is attached whether or not the link is empty; it opens yLink and then
        // dismisses the sheet.
        getView()?.findViewById<View?>(R.id.button60)?.apply {
            this.click {
                requireActivity().openYoutube(yLink)
                dismiss()
            }
        }

    }

}
