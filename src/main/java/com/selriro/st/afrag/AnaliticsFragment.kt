/*
 * Shows the titles stored in the app's database as a plain text list. The view starts with an
 * empty adapter, then an IO coroutine reads every row, drops the null titles and swaps in a filled
 * adapter on the main thread.
 */
package com.selriro.st.afrag

import android.app.Activity
import android.os.Bundle
import android.widget.ArrayAdapter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import com.selriro.st.databinding.FragmentAnaliticsBinding
import com.selriro.st.amodel.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AnaliticsFragment : Fragment() {

    private lateinit var binding: FragmentAnaliticsBinding


    /**
     * Scoped to the activity, so this fragment shares one MainViewModel, and its database, with
     * the host activity's other fragments.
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
        binding = FragmentAnaliticsBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The swap in loadAnalytics is posted to the main thread from an IO thread, so it runs
        // only after this method has set the empty adapter below.
        lifecycleScope.launch(Dispatchers.IO) {
            loadAnalytics()
        }
        // Empty until the load above lists the stored titles.
        val gridAdapter = AnaliticsAdapter(requireActivity(), listOf())
        binding.listAnalitycs.adapter = gridAdapter
    }

    /** Lists the titles stored in the app's database (MainMenu opens it). */
    private suspend fun loadAnalytics() {
        // A null database or dao returns early and the list stays empty; three rows with one null
        // title give two items.
        val titles = viewModel.database?.energyDao()?.getAll()?.mapNotNull { it.title } ?: return
        withContext(Dispatchers.Main) { binding.listAnalitycs.adapter = AnaliticsAdapter(requireActivity(), titles) }
    }
}

/** One text row per title. */
class AnaliticsAdapter(activity: Activity, titles: List<String>) :
    ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, titles)
