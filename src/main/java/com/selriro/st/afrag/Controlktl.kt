/*
 * Shows the settings_lay_pro layout as a fragment and hands clicks on its imageView30 to a
 * ControlktlClickListener built with this fragment. Android calls onCreate, then onCreateView,
 * which inflates the layout, and then onViewCreated, the first point at which the synthetic
 * imageView30 reference can resolve against the inflated view.
 */
package com.selriro.st.afrag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.Fragment
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelStore
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.listeners.ControlktlClickListener
import com.selriro.st.R
import com.selriro.st.ktln.GBApplication
import kotlinx.android.synthetic.main.settings_lay_pro.*

class Controlktl : Fragment() {
        private class ViewModelStoreLookup(private val fragment: Fragment) : () -> ViewModelStore {
            override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
        }
        private val applicationContext = GBApplication.getContext()
        // View model shared with the hosting activity
        private val viewModel by createViewModelLazy(
            MainViewModel::class,
            ViewModelStoreLookup(this),
            factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity(), null) }
        )


        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // A process-wide AppCompat switch that lets vector drawables be loaded from resources;
            // it is set here so that it is already on when onCreateView inflates the layout.
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View? {
            return inflater.inflate(R.layout.settings_lay_pro, container, false)
        }

        override fun onPause() {
            super.onPause()
        }    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

            // Runs only after onCreateView has returned the view, which the synthetic lookup of
            // imageView30 depends on.
            imageView30.setOnClickListener(ControlktlClickListener(this))

        }


}
