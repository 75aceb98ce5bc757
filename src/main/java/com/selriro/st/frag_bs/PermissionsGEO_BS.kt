/*
 * Bottom sheet that asks the user about location access and opens fully expanded once its first
 * layout is done. One button runs the permGeo and locationService checks on the host activity and
 * may request fine location with request code 2, so the host activity's permission-result callback
 * receives the answer. The other button navigates to settingsXFragment. Both buttons close the
 * sheet after acting.
 */
package com.selriro.st.frag_bs

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import androidx.core.app.ActivityCompat
import androidx.navigation.fragment.findNavController
import com.selriro.st.R
import com.selriro.st.ktln.locationService
import com.selriro.st.ktln.permGeo
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class PermissionsGEO_BS : BottomSheetDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_perm_geo__bs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Once laid out, show the sheet fully expanded with no peek height
        view.viewTreeObserver
            .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first so the expand step runs once, not on every
                    // later layout pass.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // This runs after the first layout so that the dialog's design_bottom_sheet
                    // container is in place before its behavior is changed.
                    val bottomSheetDialog = dialog as BottomSheetDialog
                    val bottomSheet =
                        bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)
                    val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet!!)

                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                    // With a peek height of zero, a collapsed sheet shows nothing instead of a
                    // strip.
                    bottomSheetBehavior.peekHeight = 0

                }
            })
        this.view!!.findViewById<Button>(R.id.button54).setOnClickListener {

            // Permission is requested in two cases: permGeo is false and locationService is also
            // false, or permGeo is true. When permGeo is false and locationService is true,
            // nothing is requested.
            if (!permGeo(requireActivity())) {

                if (!locationService(requireContext())) {
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2
                    )
                }

            } else {


                ActivityCompat.requestPermissions(
                    requireActivity(),
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 2
                )


            }
            // The sheet is dismissed whichever branch ran, including when no request was made.
            dismiss()
        }
        this.view!!.findViewById<Button>(R.id.button65).setOnClickListener {
            findNavController().navigate(R.id.settingsXFragment)
            dismiss()
        }
    }


}
