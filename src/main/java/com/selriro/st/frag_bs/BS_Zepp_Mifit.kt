/*
 * Bottom sheet holding one radio group tied to the "rep_id_pack" preference. onViewCreated checks
 * the button that matches the stored value, then every change writes "0" or "1" back.
 */
package com.selriro.st.frag_bs

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selriro.st.BluetoothConnect.MyListener
import com.selriro.st.R
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.setPref
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.bs_zepp_mifit.*

class BS_Zepp_Mifit : BottomSheetDialogFragment() {

    val clickListener: MyListener? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.bs_zepp_mifit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Any stored value other than "0", including one that was never set, selects
        // radioButton16.
        radioGroup7.check(
            if (getPref(requireContext(), "rep_id_pack")=="0") R.id.radioButton15 else R.id.radioButton16
        )
        // Attached after the initial check, so opening the sheet does not rewrite the preference.
        radioGroup7.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.radioButton15 -> {
                    Log.i("radioButton", "radioButton15: ")
                    setPref(requireContext(), "rep_id_pack", "0")
                    clickListener?.click(0)

                }
                R.id.radioButton16 -> {
                    Log.i("radioButton", "radioButton16: ")
                    setPref(requireContext(), "rep_id_pack", "1")
                    clickListener?.click(0)

                }

            }
        }

    }
}
