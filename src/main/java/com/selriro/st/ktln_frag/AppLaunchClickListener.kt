/*
 * Launches a companion app from the fragment's activity on tap; index 0 opens ZEPP's path, and any
 * other index, not only 1, opens MIFIT's.
 */
package com.selriro.st.ktln_frag

import android.view.View
import com.selriro.st.ktln.NPacketApp
import com.selriro.st.ktln.openPackage

/** OpenAppFragment's buttons: 0 opens Zepp, 1 Mi Fit. */
class AppLaunchClickListener(private val index: Int, private val fragment: OpenAppFragment) : (View) -> Unit {
    override fun invoke(v: View) {
        fragment.requireActivity().openPackage(if (index == 0) NPacketApp.ZEPP.path else NPacketApp.MIFIT.path)
    }
}
