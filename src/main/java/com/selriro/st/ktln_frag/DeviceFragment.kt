/*
 * Shows the fragm_device layout and then looks up its recDevice RecyclerView once the view exists.
 * No adapter or layout manager is set here, so the list stays empty.
 */
package com.selriro.st.ktln_frag

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.R

class DeviceFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself; attaching it here as well would add it twice.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragm_device, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val rec = view.findViewById<RecyclerView>(R.id.recDevice)

    }

}
