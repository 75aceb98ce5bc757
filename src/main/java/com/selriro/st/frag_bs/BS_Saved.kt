/*
 * Shows a bottom sheet that lists the activity's reloadData() files in a three-column grid and
 * hands the tapped file to shared view models. Its code matches BS_ReplacedQ step for step. After
 * the first layout, the sheet opens fully expanded with no peek height. A pick is written to both
 * activity-scoped view models before the sheet closes, so observers in the same activity see it.
 * onCreateView must set the binding before onViewCreated uses it.
 */
package com.selriro.st.frag_bs

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.recyclerview.widget.GridLayoutManager
import com.selriro.st.databinding.BsFileListBinding
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.amodel.FileActionViewModel
import com.selriro.st.R
import com.selriro.st.ktln.AdapterFilesBin
import com.selriro.st.ktln.OnClickFile
import com.selriro.st.ktln.reloadData
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.io.File

class BS_Saved : BottomSheetDialogFragment() {

    /**
     * Both view models come from the activity's store, so the sheet reads and writes the same
     * instances as its host.
     */
    private val fileViewModel: FileActionViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }
    private val saveViewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }

    /**
     * This stays unset until onCreateView runs, and it is replaced each time the view is
     * recreated.
     */
    lateinit var _binding: BsFileListBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?,
    ): View {
        _binding = BsFileListBinding.inflate(inflater, container, false)
        return _binding.root
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Open the sheet fully expanded once it has been laid out
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself so the expand-and-peek setup happens only after the
                // first layout pass, not on every later one.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val sheetDialog = dialog as BottomSheetDialog?
                val bottomSheet = sheetDialog!!
                    .findViewById<FrameLayout>(R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from(bottomSheet!!)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
                // A zero peek height means dragging down leaves no collapsed strip visible.
                behavior.peekHeight = 0
            }
        })
        val onCLick : OnClickFile = object : OnClickFile {
            override fun click(file : File) {
                Log.i("clic323k", "click: " + file.path)
                // Each tap writes the file to both view models and then closes the sheet.
                saveViewModel.setFile(file)
                fileViewModel.selectFile(file)
                dismiss()
            }

            // A remove call only writes to the log and changes neither the list nor the file.
            override fun remove(file : File, position: Int) {
                Log.i("clic323k", "remove: " + file.path)
            }

        }

        _binding.title.text = getString(R.string.installed_faces)
        _binding.recycler.setHasFixedSize(true)
        _binding.recycler.layoutManager = GridLayoutManager(requireContext(), 3)
        // The grid gets a fresh mutable copy of the file list, read once when this view is
        // created.
        _binding.recycler.adapter = AdapterFilesBin(requireActivity(), onCLick, requireActivity().reloadData().toMutableList())


    }


}
