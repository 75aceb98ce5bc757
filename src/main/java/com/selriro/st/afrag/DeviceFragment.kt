/*
 * Shows a bottom sheet holding a three-column grid whose items come from AdapterHor. The adapter
 * is built with the activity, the activity-scoped MainViewModel, this sheet's child fragment
 * manager and the sheet itself. The binding is inflated in onCreateView and used in onViewCreated.
 */
package com.selriro.st.afrag

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.recyclerview.widget.GridLayoutManager
import com.selriro.st.ktln.AdapterHor
import com.selriro.st.databinding.FragmentDeviceBinding
import com.selriro.st.amodel.MainViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class DeviceFragment : BottomSheetDialogFragment() {
    private lateinit var binding: FragmentDeviceBinding

    /**
     * Shared with the host activity, so AdapterHor gets the same instance as other fragments.
     */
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
        binding = FragmentDeviceBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("onViewCreated2332", ": ")
        // A fixed size lets the RecyclerView skip measuring itself again when the adapter's
        // contents change.
        binding.recycler.setHasFixedSize(true)
        binding.recycler.layoutManager = GridLayoutManager(requireContext(), 3)
        binding.recycler.adapter =
            AdapterHor(requireActivity(), viewModel, childFragmentManager, this)

    }
}
