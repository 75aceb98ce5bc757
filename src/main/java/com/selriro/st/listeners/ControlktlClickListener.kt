package com.selriro.st.listeners

import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.selriro.st.R

/** A tap on Controlktl's image (layout settings_lay_pro) opens the settings screen. */
class ControlktlClickListener(private val fragment: Fragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.findNavController().navigate(R.id.settingsFragment)
    }
}
