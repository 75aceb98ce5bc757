/*
 * Inflates the pay screen through view binding and gets the activity-scoped MainViewModel from a
 * SavedStateViewModelFactory, so the same instance is shared with the host activity's other
 * fragments. Its onCreate and onViewCreated only call their superclass versions.
 */
package com.selriro.st.afrag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import com.selriro.st.databinding.FragmentPayBinding
import com.selriro.st.amodel.MainViewModel

class PayFragment : Fragment() {
    /**
     * Because this is lateinit, it is assigned only in onCreateView, and any earlier read throws
     * UninitializedPropertyAccessException.
     */
    lateinit var _binding: FragmentPayBinding

    private val viewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentPayBinding.inflate(inflater, container, false)
        return _binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
    }

}
