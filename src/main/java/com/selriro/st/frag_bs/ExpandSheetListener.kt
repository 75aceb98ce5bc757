/*
 * Layout listener that, on the first layout pass of a BS_Info11 view, opens its bottom sheet
 * fully; it removes itself first so it runs once, and peekHeight 0 gives a collapsed sheet no
 * visible height.
 */
package com.selriro.st.frag_bs

import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.selriro.st.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class ExpandSheetListener(
    private val view: View,
    private val info: BS_Info11,
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        view.viewTreeObserver.removeOnGlobalLayoutListener(this)
        val dialog = info.dialog as BottomSheetDialog
        val sheet = dialog.findViewById<FrameLayout?>(R.id.design_bottom_sheet)!!
        BottomSheetBehavior.from(sheet).apply {
            state = BottomSheetBehavior.STATE_EXPANDED
            peekHeight = 0
        }

    }
}
