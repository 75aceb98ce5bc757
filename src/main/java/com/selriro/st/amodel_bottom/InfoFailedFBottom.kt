/*
 * Bottom sheet that only inflates and shows the info_failed_frag layout. It sets no listeners and
 * binds no data, so everything it displays comes from that layout's own content.
 */
package com.selriro.st.amodel_bottom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selriro.st.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class InfoFailedFBottom: BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.info_failed_frag, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
