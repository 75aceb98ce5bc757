package com.selriro.st.afrag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import app.watchface.ui.adapter.AnaliticsAdapter
import app.watchface.ui.databinding.FragmentAnaliticsBinding
import app.watchface.ui.viewmodel.MainViewModel
import com.selriro.st.ktln.GBApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AnaliticsFragment : Fragment() {

    private lateinit var binding: FragmentAnaliticsBinding


    /**
     * The factory is used only when the activity has no MainViewModel yet, so this fragment shares
     * one instance with the activity's other fragments.
     */
    private val viewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(GBApplication(), requireActivity(), null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentAnaliticsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // loadAnalytics runs off the main thread and is tied to the fragment's lifecycleScope, so
        // it is cancelled when the fragment (not just its view) is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            loadAnalytics()
        }
        // The adapter gets a fixed two-item list and does not wait for the load above to finish.
        val gridAdapter = AnaliticsAdapter(requireActivity(), listOf("Sdfsdfs","sdfsdfsdf"))
        binding.listAnalitycs.adapter = gridAdapter
    }
}
