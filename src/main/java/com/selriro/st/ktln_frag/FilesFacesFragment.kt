/*
 * A horizontal strip of files taken from getNameReplaceList, each handed to a FacesAdapter
 * together with the activity-scoped FacesViewModel so item actions reach the shared model. The
 * adapter is only created when that list has entries.
 */
package com.selriro.st.ktln_frag

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.recyclerview.widget.LinearLayoutManager
import com.selriro.st.R
import com.selriro.st.ktln.getNameReplaceList
import com.selriro.st.amodel.FacesViewModel
import kotlinx.android.synthetic.main.frag_horizontal.*
import java.io.File

class FilesFacesFragment : Fragment() {

    private val filesViewModel: FacesViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity()) }
    )
    /**
     * Stays null, and faceFiles stays an empty array, when the list from getNameReplaceList is
     * null or empty.
     */
    private var facesAdapter: FacesAdapter? = null
    private var faceFiles: Array<File> = arrayOf()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.frag_horizontal, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout runs horizontally in normal order, not reversed.
        val layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        recDevicesHorizontal.layoutManager = layoutManager

        val nameReplaceList = requireContext().getNameReplaceList()
        // The safe call makes the size log "null" when no list is returned.
        Log.i("ReplaceLeist", "nameReplaceList size: ${nameReplaceList?.size}")
        // With a null or empty list no adapter is set, so the RecyclerView shows nothing.
        if (nameReplaceList != null && nameReplaceList.isNotEmpty()) {
            faceFiles = nameReplaceList
            facesAdapter = FacesAdapter(requireActivity(), faceFiles, filesViewModel)
            recDevicesHorizontal.adapter = facesAdapter
        }
    }
}
