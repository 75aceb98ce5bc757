/*
 * Bottom sheet for picking how a dial is installed: two radio buttons map to the "dial_inst"
 * preference, "0" for radioButton3 and "1" for radioButton4. The starting choice comes from
 * isDirect(), and the label of radioButton4 depends on which band model the context reports.
 * Button31 closes the sheet, while button57 gets a no-op listener and button58 a handler that only
 * logs.
 */
package com.selriro.st.frag_bs

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import android.widget.RadioGroup
import com.selriro.st.R
import com.selriro.st.ktln.click
import com.selriro.st.ktln.isBip
import com.selriro.st.ktln.isDirect
import com.selriro.st.ktln.isMiBAND4
import com.selriro.st.ktln.isMiBAND5
import com.selriro.st.ktln.setPref
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selriro.st.amodel.MainViewModel

class BS_ChInstall(model: MainViewModel? = null) : BottomSheetDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.alert_ch_install, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Checked before the change listener below is attached, so showing the sheet writes no
        // preference.
        getView()?.findViewById<RadioGroup?>(R.id.radioGroup2)!!.apply {
            check(if (requireContext().isDirect()) R.id.radioButton3 else R.id.radioButton4)
        }

        getView()?.findViewById<View?>(R.id.button31)?.apply {
            click {
                dismiss()
            }
        }

        getView()?.findViewById<RadioButton?>(R.id.radioButton4)!!.apply {

            // With isBip, isMiBAND5 or isMiBAND4 true the option reads add_localfaces, otherwise
            // replace_dial.
            this.text = getString(
                if (isBip(requireContext())  || requireContext().isMiBAND5()|| requireContext().isMiBAND4()) {
                    R.string.add_localfaces
                } else R.string.replace_dial
            )

        }
        getView()?.findViewById<Button?>(R.id.button57)!!.apply {
            this.setOnClickListener(NoOpClickListener)
        }

        getView()?.findViewById<View?>(R.id.button58)?.apply {
            click(LogClickHandler)
        }

        // Only changes made after this point reach the listener; checked ids other than the two
        // buttons fall through without writing anything.
        getView()?.findViewById<RadioGroup>(R.id.radioGroup2)!!.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.radioButton3 -> {
                    Log.i("radioButton", "radioButton: ")
                    setPref(requireContext(), "dial_inst", "0")
                }
                R.id.radioButton4 -> {
                    Log.i("radioButton", "radioButton2: ")
                    setPref(requireContext(), "dial_inst", "1")
                }
            }
        }
    }




}
