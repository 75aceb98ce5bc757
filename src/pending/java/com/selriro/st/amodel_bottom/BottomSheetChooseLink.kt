package com.selriro.st.amodel_bottom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import com.selriro.st.R
import com.selriro.st.ktln.GBApplication
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.alert_choose_link.*
import watchfaces.app.ui.adapters.LinkAdapter
import watchfaces.app.ui.viewmodels.MainViewModel

class BottomSheetChooseLink : BottomSheetDialogFragment() {
    private val viewModel: MainViewModel by activityViewModels { SavedStateViewModelFactory(GBApplication(), requireActivity(),null) }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.alert_choose_link, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Expansion waits for the first layout, when the dialog's sheet view exists.
        view.viewTreeObserver.addOnGlobalLayoutListener(BottomSheetExpander(view,this))
        val item = viewModel.currentItem()
        val urls = item?.downloadUrls
        // With no current item or no download URLs, the list gets no adapter and shows nothing.
        val adapter = if (item != null && urls != null) LinkAdapter(requireActivity(), urls) else null
        list_link.adapter = adapter
        // The tapped position goes to the activity-scoped view model, so the activity sees the
        // choice after the sheet closes.
        list_link.setOnItemClickListener { _, _, position, _ -> viewModel.selectedLink.select(position); dismiss() }
    }
}
