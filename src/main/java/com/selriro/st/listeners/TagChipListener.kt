package com.selriro.st.listeners

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import com.adroitandroid.chipcloud.ChipCloud
import com.adroitandroid.chipcloud.ChipListener
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.frag_bs.BottomSheetTags

/**
 * A tag chip of the card: selecting adds the tag to the catalogue's tag filter and opens the tags
 * sheet (as AlertViewItem's chips open AlertTags); deselecting removes it.
 */
class TagChipListener(private val chipCloud: ChipCloud) : ChipListener {
    private val activity get() = chipCloud.context as FragmentActivity
    private val viewModel
        get() = ViewModelProvider(activity, SavedStateViewModelFactory(activity.application, activity))[MainViewModel::class.java]

    override fun chipSelected(index: Int) {
        val tag = chipCloud.label(index)
        if (tag !in viewModel.selectedTags) viewModel.selectedTags += tag
        BottomSheetTags().show(activity.supportFragmentManager, "tags")
    }

    override fun chipDeselected(index: Int) {
        viewModel.selectedTags = viewModel.selectedTags.filter { it != chipCloud.label(index) }.toTypedArray()
    }
}
