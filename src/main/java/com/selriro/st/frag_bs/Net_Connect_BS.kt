/*
 * Displays the net_connect_lay layout in a bottom sheet and nothing else; neither override adds
 * behaviour beyond the superclass.
 */
package com.selriro.st.frag_bs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selriro.st.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class Net_Connect_BS : BottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // No listeners are set, so controls in this layout act only as the layout defines.
        return inflater.inflate(R.layout.net_connect_lay, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }
}
