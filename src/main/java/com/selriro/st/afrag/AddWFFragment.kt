/*
 * Sets up the screen that adds a downloaded watch face to a saved replace list. It derives a
 * folder under the band path from the selected download's file name, creates that folder, and
 * records a NameFileExt pairing the URL, the thumbnail and the folder. A three-column grid is
 * filled from getNameReplaceList. AddWF2Observer reads currentFile through a lambda and calls
 * loadList again when wfData emits. Positions emitted on removeRow drop entries from the shared
 * listReplaceWF, refresh the adapter and write the list back.
 */
package com.selriro.st.afrag

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.R
import com.selriro.st.ktln.extension
import com.selriro.st.ktln.getNameReplaceList
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.pathMiFitBand5
import com.selriro.st.ktln.serviceInfo
import com.selriro.st.ktln.subNameFile
import com.selriro.st.ktln.writeNameReplaceList
import com.selriro.st.obj.files.NameFileExt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.io.File

class AddWFFragment : Fragment() {

    /**
     * Scoped to the activity, so wfData, removeRow and listReplaceWF are shared with the
     * activity's other screens.
     */
    val wfViewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }


    private var currentFile: NameFileExt? = null

    private var adapter: ReplaceListAdapter? = null

    private var callback: ReplaceCallback? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_add_w_f, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val nmUrls = wfViewModel.selectedItem()?.downloadUrls?.get(wfViewModel.downloadIndex)?.subNameFile()
        // String.replace strips every occurrence of the dot plus extension: if extension() gives
        // "bin" for "abc-def.bin", clearName is "abc-def".
        val clearName = nmUrls?.replace(".${nmUrls.extension()}", "")

        val file = File(requireContext().pathMiFitBand5())
        // Hyphens are removed from the folder name, so "abc-def" maps to the folder "abcdef". With
        // no name the folder is the band's own one.
        val tmpFolder = File(file, clearName?.replace("-", "") ?: "")

        // mkdirs creates the missing parents too (a fresh device has no companion folder yet).
        if (!tmpFolder.exists()) tmpFolder.mkdirs()

        val image = wfViewModel.selectedItem()?.thumbNormal
        // The URL is looked up only when a thumbnail exists, because currentFile needs both.
        val downUrl = if (image != null) wfViewModel.selectedItem()?.downloadUrls?.get(wfViewModel.downloadIndex) else null

        currentFile = if (image != null && downUrl != null) NameFileExt(downUrl, image, tmpFolder) else null

        Log.i("inwView23", "initView: nmUrl ${nmUrls} flPath ${file.path} exists ${file.exists()} clearName ${currentFile?.nameClear} image ${currentFile?.nameImg}")

        // A "band5" preference of "0" gives the prefix "Mi Band 5 (", and any other value gives
        // "Band 5 (". The service name follows either prefix.
        requireView().findViewById<TextView>(R.id.textView159).text = "${if (getPref(requireContext(), "band5") == "0") "Mi Band 5 (" else "Band 5 ("}${requireActivity().serviceInfo().name})"

        // Must be set before loadList runs, because the adapter is built with callback!!.
        callback = AddWFCallback(this)

        val gridLayoutManager = GridLayoutManager(requireContext(), 3)

        requireView().findViewById<RecyclerView>(R.id.rec_fav_mf).layoutManager = gridLayoutManager
        requireView().findViewById<RecyclerView>(R.id.rec_fav_mf).scheduleLayoutAnimation()



        // The grid is listed now, and again once the downloaded face is written into tmpFolder.
        val loadList = { lifecycleScope.launch(Dispatchers.Main) {

            val list = requireContext().getNameReplaceList()

            // A null list leaves the grid without an adapter, so it shows nothing.
            adapter = if (list == null) null else ReplaceListAdapter(requireActivity(), list, callback!!, wfViewModel)

            requireView().findViewById<RecyclerView>(R.id.rec_fav_mf).adapter = adapter
        } }
        loadList()
        // Passing a lambda lets the observer read currentFile at delivery time. Binding to
        // viewLifecycleOwner stops delivery once the view is destroyed.
        wfViewModel.wfData.observe(viewLifecycleOwner, AddWF2Observer(this, { currentFile }) { loadList() })

        lifecycleScope.launch(Dispatchers.IO) {

            // The bounds check ignores positions that no longer exist. Removing an entry shifts
            // later ones down, so in a list of 3, removing position 1 moves the old index 2 to
            // index 1.
            wfViewModel.removeRow.collectLatest { position ->

                if (position in wfViewModel.listReplaceWF.indices) {
                    wfViewModel.listReplaceWF.removeAt(position)
                    adapter?.updateData(wfViewModel.listReplaceWF)

                    // Writing the shortened list back keeps the next getNameReplaceList call
                    // consistent with the grid.
                    requireContext().writeNameReplaceList(wfViewModel.listReplaceWF)
                }
            }
        }
    }

}
