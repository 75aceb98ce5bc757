/*
 * Shows a bottom sheet inflated from list_choises and expands it fully after the first layout
 * pass. A nested one-shot layout listener sets the expanded state and a zero peek height.
 */
package com.selriro.st.frag_bs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import com.selriro.st.R
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BottomSheetChooseApp: BottomSheetDialogFragment() {

    /**
     * Removes itself on its first call, so the expand happens once. It casts the dialog to
     * BottomSheetDialog and the design_bottom_sheet view to FrameLayout, and throws if either does
     * not match.
     */
    class ExpandSheetLayoutListener(private val view: View, private val sheet: BottomSheetChooseApp): ViewTreeObserver.OnGlobalLayoutListener
    {
        override fun onGlobalLayout() {
            view.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val dialog = sheet.dialog as BottomSheetDialog
            val bottomSheet = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout
            val behavior = BottomSheetBehavior.from<FrameLayout>(bottomSheet)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = 0
        }
    }

    /**
     * Null until onViewCreated sets it to an empty list.
     */
    private var appList:ArrayList<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.list_choises, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before the code below runs, so the expand is scheduled for the next layout
        // pass.
        view.viewTreeObserver.addOnGlobalLayoutListener(ExpandSheetLayoutListener(view, this))
        appList = ArrayList()

        // Always throws; the list is never filled.
        throw NullPointerException()
    }
}
