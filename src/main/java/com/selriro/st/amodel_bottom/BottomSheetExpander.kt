/*
 * One-shot layout listener that, once the choose-link view is laid out, opens that fragment's
 * dialog sheet fully expanded and sets its peek height to zero.
 */
package com.selriro.st.amodel_bottom

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.selriro.st.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class BottomSheetExpander(
    private val view: View,
    private val link: BottomSheetChooseLink
    ): ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first because global layout fires on every layout pass, and changing the sheet
        // state would trigger another.
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val dialog = link.dialog as BottomSheetDialog?
        val bottomSheet = dialog!!.findViewById<FrameLayout>(R.id.design_bottom_sheet)
        val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        bottomSheetBehavior.peekHeight = 0
    }
}
