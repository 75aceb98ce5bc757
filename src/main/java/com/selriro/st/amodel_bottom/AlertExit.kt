/*
 * Bottom sheet that asks the user about leaving, with buttons and message chosen by the stored
 * "ex_val" preference. Each button gets an ExitClickListener with its own action code, and that
 * listener does the actual exit or store launch.
 */
package com.selriro.st.amodel_bottom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.selriro.st.R
import com.selriro.st.ktln.getPref
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.alert_exit.*

class AlertExit: BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.alert_exit, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btRate.visibility = if (getPref(requireContext(),"ex_val") == "1") View.INVISIBLE else View.VISIBLE
        // With "0" the message is exitwinmsg, btEx2 is hidden and the other two buttons show. With
        // "1" the message is youwantexit and only btEx2 shows. Any other value, such as an unset
        // preference, gives youwantexit and all three buttons.
        tvMsg1.text =  requireContext().resources.getString(if (getPref(requireContext(),"ex_val") == "0") R.string.exitwinmsg else R.string.youwantexit)
        btEx2.visibility = if (getPref(requireContext(),"ex_val") == "0") View.INVISIBLE else View.VISIBLE
        btRate.visibility = if (getPref(requireContext(),"ex_val") == "1") View.INVISIBLE else View.VISIBLE
        btEx1.visibility = if (getPref(requireContext(),"ex_val") == "1") View.INVISIBLE else View.VISIBLE
        // Codes 0 and 1 both exit to the home screen. Code 2 also stores "ex_val" as "1", so the
        // next time this sheet opens, only btEx2 appears.
        btEx1.setOnClickListener(ExitClickListener(0,this))
        btEx2.setOnClickListener(ExitClickListener(1,this))
        btRate.setOnClickListener(ExitClickListener(2,this))
    }
}
