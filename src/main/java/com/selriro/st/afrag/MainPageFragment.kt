/*
 * Inflates the main page layout through its view binding and returns the root view; onCreate and
 * onViewCreated only call through to the superclass.
 */
package com.selriro.st.afrag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateViewModelFactory
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.databinding.FragmentMainPageBinding

class MainPageFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var _binding: FragmentMainPageBinding

    private val viewModel : MainViewModel by viewModels({requireActivity()}, factoryProducer = {
        SavedStateViewModelFactory(requireActivity().application,requireActivity(),null)
    }
            )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root to the
        // container.
        _binding = FragmentMainPageBinding.inflate(inflater,container,false)
        return _binding.root

    }

    override fun  onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


    }
}
