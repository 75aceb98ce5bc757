/*
 * Bottom sheet listing the download URLs of the view model's current item. Picking one stores its
 * position in downloadIndex and closes the sheet. A BottomSheetExpander attached after layout
 * opens the sheet fully.
 */
package com.selriro.st.amodel_bottom

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import com.selriro.st.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.android.synthetic.main.alert_choose_link.*
import com.selriro.st.AdapterLink
import com.selriro.st.BluetoothConnect.MyListener
import com.selriro.st.amodel.MainViewModel

class BottomSheetChooseLink : BottomSheetDialogFragment() {
    /**
     * Scoped to the host activity, so the downloadIndex written here is read from the same view
     * model the activity and its other fragments use.
     */
    private val viewModel: MainViewModel by activityViewModels { SavedStateViewModelFactory(requireActivity().application, requireActivity(),null) }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.alert_choose_link, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.viewTreeObserver.addOnGlobalLayoutListener(BottomSheetExpander(view,this))
        val item = viewModel.currentItem()
        val urls = item?.downloadUrls
        val pick = MyListener { position -> viewModel.downloadIndex = position; dismiss() }
        // With no current item or no URL list, the list gets a null adapter and shows no rows.
        val adapter = if (item != null && urls != null) AdapterLink(requireActivity(), urls, pick) else null
        list_link.adapter = adapter
        // The adapter is also handed pick, so both paths go through the same store-and-dismiss
        // step.
        list_link.setOnItemClickListener { _, _, position, _ -> pick.click(position) }
    }
}
