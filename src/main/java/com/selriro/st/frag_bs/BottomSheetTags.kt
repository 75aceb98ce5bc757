/*
 * Shows the tags currently held in MainViewModel as chips and lets the user uncheck some. On
 * apply, the unchecked ones are removed from the view model's selection, the screen state is reset
 * to Fresh and navigation returns to mainFragment. The listener only tracks unchecked tags, so all
 * chips must start checked.
 */
package com.selriro.st.frag_bs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.navigation.Navigation
import com.adroitandroid.chipcloud.ChipCloud
import com.adroitandroid.chipcloud.ChipListener
import com.google.android.material.chip.Chip
import com.selriro.st.R
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.ktln.ScreenState
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet that inflates the alert_tags layout: the chosen tags as checked chips; apply shows
 * the catalogue filtered by the tags still checked.
 */
class BottomSheetTags : BottomSheetDialogFragment() {
    private val viewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.alert_tags, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A local snapshot, so chip indexes still map to the same tags after selectedTags is
        // replaced.
        val shownTags = ArrayList<String>()
        val deselectedTags = ArrayList<String>()
        shownTags.addAll(viewModel.selectedTags)
        val chipCloud = view.findViewById<ChipCloud>(R.id.chip_clou34)
        chipCloud.addChips(shownTags.toTypedArray())
        // Every chip starts checked; each child is assumed to be a Chip.
        for (i in 0 until chipCloud.childCount) (chipCloud.getChildAt(i) as Chip).isChecked = true
        chipCloud.setChipListener(object : ChipListener {
            // Rechecking undoes an uncheck: unchecking then rechecking "red" leaves deselectedTags
            // without "red".
            override fun chipSelected(index: Int) { deselectedTags.remove(shownTags[index]) }
            override fun chipDeselected(index: Int) { deselectedTags.add(shownTags[index]) }
        })
        view.findViewById<View>(R.id.button13).setOnClickListener {
            // List minus set drops every occurrence: shown [a, b, c] with b unchecked gives [a,
            // c].
            viewModel.selectedTags = (shownTags - deselectedTags.toSet()).toTypedArray()
            viewModel.selectScreen(ScreenState.Fresh())
            // Pops down to mainFragment but keeps it, so it ends on top of the stack.
            Navigation.findNavController(requireActivity(), R.id.nav_host_fragment).popBackStack(R.id.mainFragment, false)
            dismiss()
        }
        // Closes without changing the selection.
        view.findViewById<View>(R.id.textView66).setOnClickListener { dismiss() }
    }
}
