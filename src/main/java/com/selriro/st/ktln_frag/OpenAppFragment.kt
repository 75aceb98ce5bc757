/*
 * Shows a connection-error message that names the app returned by OpenAppName. It wires two
 * buttons to AppLaunchClickListener, each given this fragment and its own index.
 */
package com.selriro.st.ktln_frag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.selriro.st.R
import com.selriro.st.ktln.OpenAppName
import com.selriro.st.ktln.click

class OpenAppFragment : Fragment() {

    companion object {
        /**
         * Index passed to the first button's listener; the second button passes 1.
         */
        const val initialIndex = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_open_app, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val button = view .findViewById<Button>(R.id.button45)
        val button2 =view.findViewById<Button>(R.id.button46)
        val textView = view.findViewById<TextView>(R.id.textView128)


        // The info_error_conn resource is formatted with the name; requireContext works here
        // because the fragment is attached during onViewCreated.
        textView.text = getString(R.string.info_error_conn , requireContext().OpenAppName() )
        button.click(AppLaunchClickListener(initialIndex, this))
        button2.click(AppLaunchClickListener(1,this))
    }

}
