/*
 * Bottom sheet that only inflates quiz_bs; it adds no listeners or state, and onViewCreated just
 * calls the parent implementation.
 */
package com.selriro.st.frag_bs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selriro.st.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class BS_Quiz : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.quiz_bs, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
