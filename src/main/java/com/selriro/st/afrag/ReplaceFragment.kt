/*
 * Shows an installer-style screen for replacing a file, reusing the lay_install layout. onCreate
 * registers observers on the activity-scoped MainViewModel and FacesViewModel. onViewCreated then
 * calls bindInstallerUi, which fills labels, the ad, the preview image and the listeners, embeds
 * FilesFacesFragment in frameInstalled and starts thumbnail loading on the IO dispatcher. The
 * radio group stores the rep_id_pack preference and re-renders the installed list and the
 * empty-state prompt. The main button starts replaceSelectedFile on IO once selectedFile is set.
 */
package com.selriro.st.afrag

import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.selriro.st.R
import com.selriro.st.ktln.click
import com.selriro.st.ktln.dpiScreen
import com.selriro.st.ktln.getInfoFileFromUrl
import com.selriro.st.ktln.getNameReplaceList
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.isAdsOff
import com.selriro.st.ktln.isTwoNeedApp
import com.selriro.st.ktln.nameDeviceTitle
import com.selriro.st.ktln.pathLocalFiles
import com.selriro.st.ktln.permStorage
import com.selriro.st.ktln.placeHolder
import com.selriro.st.ktln.serviceInfo
import com.selriro.st.ktln.setImage
import com.selriro.st.ktln.setPref
import com.selriro.st.ktln.setupShowIDLay
import com.selriro.st.ktln.show
import com.selriro.st.ktln_frag.FilesFacesFragment
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.selriro.st.amodel.FacesViewModel
import com.selriro.st.amodel.MainViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.io.File

class ReplaceFragment : Fragment() {
    /**
     * Filled by bindInstallerUi through a string template, so a null anywhere in the lookup chain
     * yields the text "null" rather than an empty string.
     */
    var currentName = ""


    /**
     * Both view models are scoped to the activity, so other fragments of that activity that use
     * the same factory see the same instances.
     */
    val viewModel: MainViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }
    val facesViewModel: FacesViewModel by activityViewModels {
        SavedStateViewModelFactory(requireActivity().application, requireActivity(), null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // These observers use the fragment itself as lifecycle owner, so they stay registered from
        // creation until the fragment is destroyed, across any recreation of its view.
        viewModel.installState.observe(this, installObserver(this))
        facesViewModel.replaced.observe(this, replacedObserver(this))
        facesViewModel.dataState.observe(this, dataObserver(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(
            R.layout.lay_install, container,
            false
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.i("onViwated", "fileRels")
        bindInstallerUi()
    }

    companion object {
        /**
         * Does nothing for a fragment that is not attached. Otherwise it runs loadInstaller on the
         * main dispatcher inside the fragment's lifecycleScope, which cancels the coroutine when
         * the fragment is destroyed.
         */
        fun loadInstallerAsync(fragt: ReplaceFragment) {
            if (fragt.isAdded) {
                fragt.lifecycleScope.launch(Dispatchers.Main) {
                    loadInstaller(fragt)
                }
            }
        }
    }


    /**
     * While this is null, the replace button only reports "Not found file for replacing" instead
     * of launching the replacement.
     */
    var selectedFile: File? = null

    /**
     * Acts only when getNameReplaceList returns a non-null list of size zero. It then shows the
     * install prompt and turns the main button into a visible "select file" button. A null or
     * non-empty list leaves the screen unchanged.
     */
    fun showEmptyState() {
        val list = requireContext().getNameReplaceList()
        if (list != null) {
            if (list.size == 0) {
                Log.i("getN2ceList", "0: ")
                requireView().findViewById<TextView>(R.id.tv_info_progress).text =
                    "${getString(R.string.need_install_def_dial)}"
                requireView().findViewById<MaterialButton>(R.id.bt_set_on_search).visibility =
                    View.VISIBLE
                requireView().findViewById<MaterialButton>(R.id.bt_set_on_search).text =
                    "${getString(R.string.select_file)}"
            }
        }
    }

    /**
     * Tag "files_card" and container frameInstalled are passed to setupShowIDLay with a new
     * FilesFacesFragment each time. This runs on every radio change so the list follows the new
     * preference.
     */
    fun showInstalledFiles() {
        childFragmentManager.setupShowIDLay(
            "files_card",
            FilesFacesFragment(),
            R.id.frameInstalled,
            true
        )
    }


    /**
     * Uses requireView throughout, so it must run only after the view exists, as it does from
     * onViewCreated.
     */
    private fun bindInstallerUi() {
        showInstalledFiles()
        requireView().findViewById<View>(R.id.incl_dev).visibility = View.INVISIBLE
        // INVISIBLE alone keeps the view's space. Zeroing the height on its existing layout params
        // collapses it, since the view has not been laid out yet at this point.
        val layp: ViewGroup.LayoutParams = requireView().findViewById<View>(R.id.incl_dev).layoutParams
        layp.height = 0
        // For example, if there is no selected item or no URL at downloadIndex, currentName
        // becomes "null".
        currentName = "${viewModel.selectedItem()?.downloadUrls?.get(viewModel.downloadIndex)?.getInfoFileFromUrl()?.fullName}"
        Log.i("onVi23ated", "onVie  ${currentName}")
        requireView().findViewById<TextView>(R.id.tvTitleInstall).text = requireContext().getString(R.string.installer_on)+" ${requireContext().nameDeviceTitle()}"
        requireView().findViewById<TextView>(R.id.textView138).text =   getString(R.string.txt_replace_file)
        requireView().findViewById<TextView>(R.id.textView46).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.rowsimg).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.img_install)
            .setImageResource(placeHolder(requireContext()))
        // A null adRequest leaves the AdView visible but unloaded. The view is hidden only when
        // ads are switched off.
        if (!isAdsOff(requireContext())) {
            Log.i("isAdsOffss", "false")
            viewModel.adRequest?.let {
                requireView().findViewById<AdView>(R.id.adViewBin)
                    .loadAd(it)
            }
        } else {
            requireView().findViewById<AdView>(R.id.adViewBin).visibility = View.GONE
        }

        val srcPath = "${Environment.getExternalStorageDirectory()}/" +
                "Android/data/${requireContext().serviceInfo().pack}/files/watch_skin_local/"
        val srcPathFile = File(srcPath)
        val pathdest = "${Environment.getExternalStorageDirectory()}/" +
                "Android/data/${requireContext().pathLocalFiles()}/"
        val filedest = File(pathdest)
        Log.i(
            "arrDev25",
            "pth: ${filedest.path} ${filedest.isDirectory}"
        )
        // listFiles returns null when the path is not a readable directory, and the let block is
        // then skipped. Names of three characters or fewer are dropped, so "abc" is excluded and
        // "face1" is kept. The result is only logged.
        val arr = filedest.listFiles()
        val arrList = arrayListOf<String>()
        arr?.let {
            for (lis in it) {
                Log.i("arrDev25", ": ${lis.name}")
                if (lis.name.isNotEmpty() && lis.name.length > 3) {
                    arrList.add(lis.name)

                }
            }
            Log.i("arrDev25", "arr: ${arrList.size}")
            if (arrList.isNotEmpty()){
              var  as1 = arrList.toTypedArray()
                Log.i("sendStat", "arr: ${as1.joinToString(",")}")
            }
        }
        requireView().findViewById<ImageView>(R.id.imageView52).visibility = View.INVISIBLE
        requireView().findViewById<View>(R.id.imageView52).click {
        }
        dpiScreen(requireActivity())
        requireView().findViewById<View>(R.id.backInstBin).click {
            NavHostFragment.findNavController(this).navigateUp()
        }
        // The incl_ch_app block is shown only when isTwoNeedApp is true and otherwise takes no
        // space.
        requireView().findViewById<View>(R.id.incl_ch_app).visibility =
            if (requireActivity().isTwoNeedApp()) View.VISIBLE else View.GONE
        requireView().findViewById<MaterialButton>(R.id.bt_set_on_search).text =
            "${getString(R.string.Replace)}"

        val rd = requireView().findViewById<RadioGroup>(R.id.radioGroup7)
        // A stored "0" selects radioButton15, and any other value, including a missing one,
        // selects radioButton16. The check is made before the listener below is attached, so this
        // initial selection does not write the preference back.
        rd?.check(if (getPref(requireContext(), "rep_id_pack") == "0") R.id.radioButton15 else R.id.radioButton16)
        viewModel.selectedItem()?.thumbNormal?.let {
            requireActivity().setImage(
                it,
                requireView().findViewById<ImageView>(R.id.img_install)
            )
        }
        requireView().findViewById<TextView>(R.id.tvNameIWF).text = viewModel.selectedItem()?.name
        lifecycleScope.launch(Dispatchers.IO) {
            loadThumbnail(this@ReplaceFragment)
        }
        requireView().findViewById<RadioGroup>(R.id.radioGroup7).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: RadioGroup?, p1: Int) {
                // Both branches store the choice and then refresh the list and the prompt. Any
                // other id is ignored, including -1 when the group is cleared.
                when (p1) {
                    R.id.radioButton15 -> {
                        Log.i("radioButton", "radioButton15: ")
                        setPref(requireActivity(), "rep_id_pack", "0")
                        showInstalledFiles()
                        showEmptyState()
                    }
                    R.id.radioButton16 -> {
                        Log.i("radioButton", "radioButton16: ")
                        setPref(requireActivity(), "rep_id_pack", "1")
                        showInstalledFiles()
                        showEmptyState()
                    }
                }
            }
        })
        // Checks isAdded again at click time before launching refreshInstalledFiles on the main
        // dispatcher.
        requireView().findViewById<View>(R.id.bt_info_inst).click {
            if (isAdded) {
                lifecycleScope.launch(Dispatchers.Main) {
                    refreshInstalledFiles(this@ReplaceFragment)
                }
            }
        }
        permStorage(requireActivity(), childFragmentManager )
        requireView().findViewById<View>(R.id.bt_set_on_search).click {
            // With a file selected, the replacement runs on the IO dispatcher in lifecycleScope
            // and is cancelled if the fragment is destroyed.
            if (selectedFile == null)
                requireActivity().show("Not found file for replacing")
            else {
                lifecycleScope.launch(Dispatchers.IO) {
                    replaceSelectedFile(this@ReplaceFragment)
                }
            }
        }
        // Runs after the button text has been set to "Replace", so an empty replacement list
        // overrides it with the "select file" prompt.
        showEmptyState()
    }

}
