/*
 * Shows a bottom sheet whose single button requests storage read and write permissions when needed
 * and then closes.
 */
package com.selriro.st.frag_bs

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.selriro.st.R
import com.selriro.st.ktln.click
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PermissionsFile_BS : BottomSheetDialogFragment() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_perm_file__bs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView returns the same view that was passed in.
        val button = requireView().findViewById<View>(R.id.button55)
        button.click {
            val writeGrant = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
            val readGrant = ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
            // A request is made only when neither permission is granted; if either one is granted,
            // the sheet simply closes.
            if (writeGrant != PackageManager.PERMISSION_GRANTED && readGrant != PackageManager.PERMISSION_GRANTED) {
                val values  = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                // 213 is the request code that comes back to the activity's permission-result
                // callback, since the request is made through the activity.
                ActivityCompat.requestPermissions(requireActivity(),values,213)
            }
            // Dismissed right away, without waiting for the user's answer to the permission
            // dialog.
            dismiss()
        }
    }
}
