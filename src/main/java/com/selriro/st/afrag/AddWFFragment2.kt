/*
 * Builds the add screen for the current device. It computes a folder under pathFolder from the
 * selected download's name, stores a NameFileExt for that URL and thumbnail, and fills a
 * three-column grid from getNameReplaceList. AddWF2Observer is attached to wfData in onCreate with
 * the fragment as owner, so it outlives any single view. On a Mi Band 6, each cntImgList emission
 * clears the face image folder. writeFiles saves a downloaded face and its thumbnail into
 * currentFile's folder, then stamps a device-specific character sequence starting at offset 32.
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
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.amodel.SecondaryViewModel
import com.selriro.st.helper.util.RandomFileEditor as BinFileEditor
import com.selriro.st.R
import com.selriro.st.ktln.permStorage
import com.selriro.st.ktln.click
import com.selriro.st.ktln.copyInputStreamToFile
import com.selriro.st.ktln.extension
import com.selriro.st.ktln.getNameReplaceList
import com.selriro.st.ktln.isAdsOff
import com.selriro.st.ktln.isBip
import com.selriro.st.ktln.isMiBAND4
import com.selriro.st.ktln.isMiBAND6
import com.selriro.st.ktln.pathFolder
import com.selriro.st.ktln.serviceInfo
import com.selriro.st.ktln.subNameFile
import com.selriro.st.ktln.titleDev
import com.selriro.st.obj.files.NameFileExt
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException

class AddWFFragment2 : Fragment() {

    val wfViewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }

    private val secondaryViewModel: SecondaryViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }

    /**
     * Not private; it is null unless the selected item has both a thumbnail and a URL at
     * downloadIndex.
     */
    var currentFile: NameFileExt? = null

    private var adapter: ReplaceListAdapter? = null

    private var callback: ReplaceCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        wfViewModel.wfData.observe(this, AddWF2Observer(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_w_f, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val nmUrls = wfViewModel.selectedItem()?.downloadUrls?.get(wfViewModel.downloadIndex)?.subNameFile()
        val clearName = nmUrls?.replace(".${nmUrls.extension()}", "")

        val folder = File(requireContext().pathFolder())
        Log.i("fold42ath", "flPath exists: ${folder.exists()}")
        // The trailing slash does not change the resulting File path, and unlike in the other
        // screen this folder is not created here.
        val folderPath = "${clearName?.replace("-", "")}/"
        val tmpFolder = File(folder, folderPath)

        val image = wfViewModel.selectedItem()?.thumbNormal
        val downUrl = if (image != null) wfViewModel.selectedItem()?.downloadUrls?.get(wfViewModel.downloadIndex) else null

        currentFile = if (image != null && downUrl != null) NameFileExt(downUrl, image, tmpFolder) else null

        Log.i("inwef3", "initView: nmUrl ${nmUrls} folderPath ${tmpFolder.path} exists ${tmpFolder.exists()} clearName ${currentFile?.nameClear} image ${currentFile?.nameImg}")

        // The ad loads only if ads are not switched off and the view model holds a request. In
        // every other case the ad view is set to GONE.
        if (!isAdsOff(requireContext()) && wfViewModel.adRequest != null) {

            Log.i("isAdsOffss", "false")

            requireView().findViewById<AdView>(R.id.adViewAdd).loadAd(wfViewModel.adRequest)
        } else {

            requireView().findViewById<AdView>(R.id.adViewAdd).visibility = View.GONE
        }

        permStorage(requireActivity(), childFragmentManager)

        requireView().findViewById<TextView>(R.id.textView159).text = "${requireContext().titleDev()} (${requireActivity().serviceInfo().name})"

        // Set before loadAdapter, whose coroutine passes callback!! to the adapter.
        callback = AddWF2Callback(this)

        val gridLayoutManager = GridLayoutManager(requireContext(), 3)

        requireView().findViewById<RecyclerView>(R.id.rec_fav_mf).layoutManager = gridLayoutManager

        loadAdapter()

        if (requireContext().isMiBAND6()) {

            lifecycleScope.launch(Dispatchers.IO) {

                // collectLatest cancels the block for an older count when a newer one arrives.
                wfViewModel.cntImgList.collectLatest {

                    clearDirImgWf(secondaryViewModel)
                }
            }

        } else {

            lifecycleScope.launch(Dispatchers.IO) {
            }

        }

        requireView().findViewById<RecyclerView>(R.id.rec_fav_mf).scheduleLayoutAnimation()
        requireView().findViewById<View>(R.id.imageView59).click {

            findNavController().navigateUp()
        }


    }



    /**
     * Copies the asset of the same name into the cache directory and returns that file. If a
     * cached copy already exists, it is returned as is and the asset is not read again.
     */
    fun copyAssetToCache(fileName: String): File {

        val outFile = File(requireContext().cacheDir, fileName)

        if (!outFile.exists()) {

            outFile.outputStream().use { output -> requireContext().assets.open(fileName).use { input -> input.copyTo(output) } }
        }

        return outFile
    }

    /**
     * Runs on the main thread because it replaces the RecyclerView adapter. A null list from
     * getNameReplaceList leaves the grid empty.
     */
    fun loadAdapter() {
        lifecycleScope.launch(Dispatchers.Main) {

            Log.i("refresh32424", ": ")

            val list = requireContext().getNameReplaceList()

            adapter = if (list == null) null else ReplaceListAdapter(requireActivity(), list, callback!!, wfViewModel)

            view?.findViewById<RecyclerView>(R.id.rec_fav_mf)!!.adapter = adapter
        }
    }

}

/**
 * currentFile and its nameImg must be non-null. Otherwise the !! throws and the outer catch ends
 * the call with nothing written.
 */
fun Fragment.writeFiles(currentFile: NameFileExt?, dataFile: ByteArray, imgByte: ByteArray) {
    try {
        val fileImg = File(currentFile?.fileFolder, currentFile?.nameImg!!)
        // The binary is named from nameClear with hyphens removed, plus ext, so nameClear
        // "abc-def" gives "abcdef" followed by ext.
        val fileBin = File(currentFile?.fileFolder, currentFile?.nameClear?.replace("-", "") + currentFile?.ext)

        Log.i("getFil2ta", "fileBin ${fileBin.exists()} : fileBin ${fileBin.path}  ")

        // The thumbnail is written first, so if that write throws, the binary is never written.
        fileImg.copyInputStreamToFile(ByteArrayInputStream(imgByte)) // copy the file content in bytes
        fileBin.copyInputStreamToFile(ByteArrayInputStream(dataFile)) // copy the file content in bytes

        // Bip is checked before Mi Band 4, and any other device gets the last sequence.
        val numWF = if (isBip(requireActivity())) "0F00EE0000003960" else if (requireActivity().isMiBAND4()) "2400" else "0f00"

        // write the chars of numWF into the file starting at offset 32
        try { BinFileEditor(fileBin.path).let { f -> var i = 32; for (b in numWF) { f.writeChar(i++, b); f.flush() } } }catch (e: IOException) { e.printStackTrace() }

    }catch (e: Exception) { }
}
