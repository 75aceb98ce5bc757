/*
 * Shows a help screen about the Stratos network setting: a text built from the txt_info_wifi
 * string and networkStratos, a radio group that stores the "stratos" preference, a button that
 * opens another installed app, and tabs that swap the text. The context saved in onAttach is read
 * by every handler here and by TabSelectionListener through the public cont field. Since onAttach
 * runs before onCreateView, cont is set by the time any view code uses it.
 */
package com.selriro.st.ktln_frag

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.os.Bundle
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selriro.st.R
import com.selriro.st.BluetoothConnect.MyListener
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.networkStratos
import com.selriro.st.ktln.setPref
import com.google.android.material.tabs.TabLayout

class HelpStratosFragment : Fragment() {
    var closeListener: MyListener? = null
    fun setInterfaceCustomDialogCloseListener(listener: MyListener) { closeListener = listener }
    /**
     * Set only in onAttach; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var cont: Context
    override fun onAttach(context: Context) {
        cont = context
        super.onAttach(context)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_help_stratos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val text = view.findViewById<TextView>(R.id.textView113)
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroupStratos)
        val button = view.findViewById<TextView>(R.id.textView115)
        val tab = view.findViewById<TabLayout>(R.id.tabissuse)


        // String.format fills the resource's format specifiers with the current networkStratos
        // result.
        text.text = String.format(getString(R.string.txt_info_wifi) , networkStratos(cont))

        Log.i("rsdadi23n", "stratos: - ${networkStratos(cont)}")




        button.setOnClickListener {
            // The chain yields null when the fragment has no context or the package has no launch
            // intent (not installed or no launcher activity), and the click then does nothing.
            val intent = context?.packageManager?.getLaunchIntentForPackage("com.normezo.watch.hmwatchmanager")
            if (intent != null) {
                startActivity(intent)
            }
        }
        // Only a stored "3" selects radioButton14; any other value, including an unset one,
        // selects radioButton13.
        radioGroup.check( if (getPref(cont, "stratos")=="3") R.id.radioButton14 else R.id.radioButton13)

        // Only "1" and "3" are ever written to "stratos" here; each branch saves its value first,
        // then refreshes the text.
        radioGroup.setOnCheckedChangeListener {
                _: RadioGroup, checkedId: Int ->
            when (checkedId) {
                R.id.radioButton13 -> {
                    setPref(cont, "stratos", "1")
                    Log.i("radioButton", "stratos: - ${networkStratos(cont)}")
                    text.text = String.format(getString(R.string.txt_info_wifi), networkStratos(cont))
                }
                R.id.radioButton14 -> {
                    Log.i("radioButton", "stratos: 3")
                    setPref(cont, "stratos", "3")
                    text.text = String.format(getString(R.string.txt_info_wifi), networkStratos(cont))
                }
            }
        }


        // Register the tab listener only once
        val tabListener = TabSelectionListener(tab,text,this)
        // The listener gets the same text view and this fragment, so it can use cont and getString
        // when a tab is chosen.
        tab.addOnTabSelectedListener(tabListener)

    }


}
