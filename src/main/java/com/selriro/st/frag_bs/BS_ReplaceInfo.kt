/*
 * Shows a bottom sheet inflated from the alert_replace_info layout and adds nothing once the view
 * exists.
 */
package com.selriro.st.frag_bs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selriro.st.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BS_ReplaceInfo : BottomSheetDialogFragment() {

    /**
     * The view is not attached to container here, because the dialog fragment places the returned
     * view in the sheet itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.alert_replace_info, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

    }


}
