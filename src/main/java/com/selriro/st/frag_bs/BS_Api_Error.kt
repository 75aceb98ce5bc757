/*
 * Bottom sheet that inflates msg_api_error and, after the view is created, sets textView105 to the
 * api_error_msg string; the !! throws NullPointerException if the layout lacks that view.
 */
package com.selriro.st.frag_bs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selriro.st.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BS_Api_Error : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.msg_api_error, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        getView()?.findViewById<TextView?>(R.id.textView105)!!.apply {
            text = getString(R.string.api_error_msg)
        }

    }
}
