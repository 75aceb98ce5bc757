/*
 * A list of favourite files, built from reloadData and shown through AdapterFilesBin in recFavor.
 * A tap passes the file to send, which hands it to both FileActionViewModel and MainViewModel
 * unless FavoritesViewModel reports processing. A remove deletes the file and rebuilds the list.
 * All three view models are scoped to the activity, so the selection is seen by the host's other
 * fragments.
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
import com.selriro.st.R
import com.selriro.st.ktln.AdapterFilesBin
import com.selriro.st.ktln.OnClickFile
import com.selriro.st.ktln.isCircleWFZ
import com.selriro.st.ktln.listFiles
import com.selriro.st.ktln.pathSaveFile
import com.selriro.st.ktln.reloadData
import com.selriro.st.ktln.show
import com.selriro.st.amodel.FavoritesViewModel
import com.selriro.st.amodel.FileActionViewModel
import com.selriro.st.amodel.MainViewModel
import kotlinx.android.synthetic.main.fragment_favorite.*
import java.io.File

class FavoriteFragment : Fragment() {

    private val mainViewModel: MainViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity()) }
    )

    private val fileViewModel: FileActionViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity()) })

    /**
     * Order: FileActionViewModel is told first, then MainViewModel.
     */
    private fun send(file: File) {
        fileViewModel.selectFile(file)
        mainViewModel.setFile(file)
        Log.i("Itemss23", "lang2: ")

    }

    private val favoritesViewModel: FavoritesViewModel by viewModels(
        ownerProducer = { requireActivity() },
        factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity()) }
    )

    private lateinit var binAdapter: AdapterFilesBin
    /**
     * Builds a new adapter from freshly reloaded data on each call rather than updating the old
     * one. Because it touches recFavor, it needs the view to exist, so it is only called from
     * onViewCreated and after a removal.
     */
    fun refreshAdapter() {
        binAdapter = AdapterFilesBin(requireActivity(),clickListener, requireActivity().reloadData())
        recFavor.adapter = binAdapter
    }





    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_favorite, container, false)
    }

private val clickListener = object : OnClickFile{
    override fun click(f: File) {
        // A null isProcessing counts as not processing, so the tap goes through to send.
        if (favoritesViewModel.isProcessing.value != null && favoritesViewModel.isProcessing.value!!){
            requireActivity().show("Processing")
        }else{
            send(f)
        }
    }

    // Does nothing unless isCircleWFZ is true. Otherwise it walks listFiles, which throws if that
    // returns null, and deletes fRemove whenever an entry has the same name. The list is rebuilt
    // after the loop even if no name matched.
    override fun remove(fRemove: File, position: Int) {
       if (isCircleWFZ(requireContext())) {
           requireContext().listFiles()!!.forEach { f ->
               if (f.name == fRemove.name) {
                   File(requireContext().cacheDir, pathSaveFile(requireContext(), f)).also { save ->
                       fRemove.delete()
                   }
               }
           }
           refreshAdapter()
       }
    }

}
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        refreshAdapter()

    }



    companion object {

    }
}
