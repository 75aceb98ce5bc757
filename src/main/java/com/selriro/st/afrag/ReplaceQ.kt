/*
 * Lets the user pick a file, either from a favorites list or from a cached download, and grant the
 * app read-write access to a storage folder. It then overwrites the first .bin file in the picked
 * folder with that file's bytes. onViewCreated sets up the layout, starts the cached-file lookup
 * and the favorites child fragment, then calls scanPersistedPermissions to rebuild pickedFolders
 * from the folder grants the app holds. The folder chooser returns through intentLauncher, which
 * persists the grant and scans again. rewriteFile takes the file path from the model's saved-state
 * key "item_file" and the target folder from the model's pickedFolder; a successful write, or the
 * model's rewrited flag turning true, opens the BS_ReadyReplace sheet.
 */
package com.selriro.st.afrag

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.storage.StorageManager
import android.os.storage.StorageVolume
import android.provider.DocumentsContract
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.selriro.st.R
import com.selriro.st.amodel.FavoritesViewModel
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.frag_bs.BS_ReadyReplace
import com.selriro.st.ktln.*
import com.selriro.st.ktln_frag.OpenAppFragment
import com.google.android.gms.ads.AdView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class ReplaceQ : Fragment() {

    /**
     * Cleared and refilled on every scanPersistedPermissions call. It keeps only granted
     * directories that have both read and write grants and whose listing has 2 or 3 entries.
     */
    private val pickedFolders = java.util.ArrayList<DocumentFile>()
    fun getModel() = modelLazy

    /**
     * Built in onViewCreated from the selected download URL's file name plus ".bin", then used as
     * the name passed to CacheByte.
     */
    private var fileName: String = ""

    /**
     * Scoped to the activity, so the picked folder, saved file path and rewrited flag are shared
     * with other fragments of the same activity.
     */
    private val modelLazy by activityViewModels<MainViewModel> {
        SavedStateViewModelFactory(requireActivity().application, requireActivity())
    }

    private val favoritesViewModel by activityViewModels<FavoritesViewModel> {
        SavedStateViewModelFactory(requireActivity().application, requireActivity())
    }

    private val contentResolverLazy: ContentResolver by lazy { requireContext().contentResolver }

    /**
     * Registered as a field initializer because activity-result launchers must be registered
     * before the fragment reaches STARTED.
     */
    private val intentLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->

            if (result.resultCode == Activity.RESULT_OK) {
                // A cancelled result, or a result with no URI, changes nothing.
                val uri: Uri = result.data?.data ?: return@registerForActivityResult
                // Persisting both read and write grants keeps access across restarts, and these
                // grants are what scanPersistedPermissions reads back.
                contentResolverLazy.takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)

                Log.i("disree233", ": $uri")
                scanPersistedPermissions()
            }
        }

    companion object {
        const val EXTERNAL_STORAGE_PROVIDER_AUTHORITY: String = "content://com.android.externalstorage.documents/tree/primary%3AAndroid/document/primary%3AAndroid%2Fdata%2F/children"

        const val ANDROID_DOCID: String = "primary:Android"
    }
    private val mAndroidUri: Uri = DocumentsContract.buildTreeDocumentUri(
        EXTERNAL_STORAGE_PROVIDER_AUTHORITY,
        ANDROID_DOCID
    )


    init {
        DocumentsContract.buildTreeDocumentUri(
            EXTERNAL_STORAGE_PROVIDER_AUTHORITY,
            ANDROID_DOCID
        )

    }


    /**
     * The observers use the fragment itself as lifecycle owner, so they stay attached across view
     * recreation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        favoritesViewModel.selectedFile.observe(this, Observer { itFile ->
            requireView().findViewById<TextView>(R.id.tvNameIWF).text = itFile.name
            getModel().saveFile(itFile.path)
            // Shows the size in whole kilobytes of 1000 bytes using integer division, so 2500
            // bytes shows "2 kb.".
            requireView().findViewById<TextView>(R.id.tvIWFInfo).text = "${itFile.readBytes().size / 1000} kb."
            val img = requireContext().imageBinInfo(itFile.name)
            // When imageBinInfo finds no image for the name, the progress line shows the txt_agree
            // text and the preview is not changed.
            if (img == null) {
                view?.findViewById<TextView>(R.id.tv_info_progress)?.text = getString(R.string.txt_agree)
            }
            requireView().findViewById<View>(R.id.bt_set_on_search).visibility = View.VISIBLE
            img?.let { requireActivity().setImage(it, requireView().findViewById(R.id.img_install)) }
        })

        // Any non-null picked folder makes the replace button visible.
        getModel().pickedFolder.observe(this, Observer {
            it?.let {
                requireView().findViewById<View>(R.id.bt_set_on_search).visibility = View.VISIBLE
            }
        })

        // Opens the sync sheet only when the model reports true.
        getModel().rewrited.observe(this, Observer {
            Log.i("rewr3ited", "initLive: $it")
            if (it) {
                openSyncSheet()
            }
        })

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.lay_install, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<View>(R.id.backInstBin).click {
            back()
        }
        requireView().findViewById<TextView>(R.id.textView46).visibility=View.GONE

        requireView().findViewById<ImageView>(R.id.rowsimg).visibility=View.GONE
        requireView().findViewById<TextView>(R.id.textView138).text="Add a folder watchface"

        requireView().findViewById<android.view.View>(R.id.incl_dev).visibility=android.view.View.INVISIBLE
        requireView().findViewById<android.view.View>(R.id.incl_dev).layoutParams.height=0



         // A link value of -1 is treated as index 0 into the item's download URLs. A URL named
         // "face" gives "face.bin"; with no item or URL, the null name is interpolated as
         // "null.bin".
         var link = if (getModel().link.value ==-1) 0 else getModel().link.value

         val nameFileFromUrl = link?.let { getModel().getItem()?.downloadUrls?.get(it)?.getNameFileFromUrl() }
         fileName = "$nameFileFromUrl.bin"



         Log.i("onVi23ated","onVie  $fileName")


        requireView().findViewById<TextView>(R.id.tvTitleInstall).text = requireActivity().getString(R.string.installer_on)+" "+requireActivity().nameDeviceTitle()


        // The replace button is hidden until the selectedFile or pickedFolder observer shows it
        // again.
        requireView().findViewById<android.view.View>(R.id.bt_set_on_search).visibility=android.view.View.GONE


        val nameReplaceList=requireContext().getNameReplaceList()
        Log.i("ReplaceLeist","nameReplaceList size: ${nameReplaceList?.size}")
        Log.i("namweet","nameReplaceList: ${nameReplaceList?.size}")

        Log.i("onViewsdf324Red",": ")



        requireView().findViewById<TextView>(R.id.bt_set_on_search).text = getString(R.string.Replace)

        requireView().findViewById<android.view.View>(R.id.incl_ch_app).visibility= android.view.View.GONE


        // Start location for the folder picker: this app's subfolder under Android/data on primary
        // storage.
        val androidDataUri = Uri.Builder()
            .scheme("content")
            .authority("com.android.externalstorage.documents")
            .appendEncodedPath("tree")
            .appendPath("primary:")
            .appendPath("document")
            .appendPath("primary:Android/data/" + requireContext().pathLocalFiles())
            .build()


        // The ad loads only when ads are not turned off and the model holds a request; otherwise
        // the ad view is hidden.
        if (!isAdsOff(requireContext())&&getModel().adRequest!=null) {
            Log.i("isAdsOffss","false")

            requireView().findViewById<AdView>(R.id.adViewBin)?.loadAd(getModel().adRequest)
        }else{
            requireView().findViewById<AdView>(R.id.adViewBin)?.visibility=View.GONE

        }

        // If a favorites fragment with this tag is visible it is hidden; otherwise the favorites
        // list is opened.
        val fragment = childFragmentManager.findFragmentByTag("FragFav") as FavFragHorizomntal?
        if (fragment != null && fragment.isVisible) {
            hideFrag(childFragmentManager, fragment)
        } else {
            openFavFragment()
        }
        requireView().findViewById<View>(R.id.btBugReport).click {
            findNavController().navigate(R.id.reportFragment)


        }
        getModel().getItem()?.thumbNormal?.run {
            requireActivity().setImage(this,requireView().findViewById(R.id.img_install))
        }
        requireView().findViewById<TextView>(R.id.tvNameIWF).text=getModel().getItem()?.name


        // Tapping the label opens the system folder picker. Below API 29 no intent is built, so
        // the tap does nothing.
        requireView().findViewById<View>(R.id.textView138).click {



            val intent: Intent? = if (Build.VERSION.SDK_INT >= 29) {
                val storage = requireContext().getSystemService(Context.STORAGE_SERVICE) as StorageManager
                val primaryStorageVolume: StorageVolume = storage.primaryStorageVolume
                primaryStorageVolume.createOpenDocumentTreeIntent()
                    .putExtra(DocumentsContract.EXTRA_INITIAL_URI, androidDataUri)
            } else null

            intent?.let { intentLauncher.launch(it) }

        }


        requireView().findViewById<View>(R.id.bt_info_inst).click {
            findNavController().navigate(R.id.info11)

        }


        getModel().getItem()?.thumbNormal?.run {
            requireActivity().setImage(this,requireView().findViewById(R.id.img_install))
        }

        requireView().findViewById<TextView>(R.id.tvNameIWF).text=getModel().getItem()?.name


        // The cached file is looked up on the IO dispatcher and the size label is set back on
        // Main, in the view's scope, so a view destroyed meanwhile is not touched.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {

            val fileTemp = CacheByte(requireActivity(), 
                  fileName
              )
            Log.i(    "WEFEfssdf",  "name ${fileTemp?.exists()}" )

            withContext(Dispatchers.Main) {
                // When a cached file is found, its size is shown and its path is saved the same
                // way as for a favorite selection.
                fileTemp?.run {
                    requireView().findViewById<TextView>(R.id.tvIWFInfo).text = "${this.readBytes().size / 1000} kb."
                    getModel().saveFile(path)

                }

            }
        }






        requireView().findViewById<View>(R.id.backInstBin).click {

            back()
        }


        // The replace button is the only trigger for rewriteFile.
        requireView().findViewById<View>(R.id.bt_set_on_search).click {
            rewriteFile()

        }

        openFavFragment()

        // Scans the grants each time the view is created, so a user who already granted a folder
        // is not sent to the info screen again.
        scanPersistedPermissions()

    }


    /**
     * Rebuilds pickedFolders from the app's persisted URI grants. It keeps each directory that has
     * both read and write grants and whose listing holds 2 or 3 entries: a folder with 3 files is
     * kept, one with 4 is skipped. The loop stops early at the grant for this app's data folder.
     * If no folder is kept, it navigates to the info screen; otherwise it asks the user to choose
     * a file. In both cases it then asks the model to refresh.
     */
    fun scanPersistedPermissions() {
        val androidDataUri = Uri.Builder()
            .scheme("content")
            .authority("com.android.externalstorage.documents")
            .appendEncodedPath("tree")
            .appendPath("primary:")
            .appendPath("document")
            .appendPath("primary:Android/data/" + requireContext().pathLocalFiles())
            .build()

        pickedFolders.clear()
        for (p in contentResolverLazy.persistedUriPermissions) {
            val dir: DocumentFile? = DocumentFile.fromTreeUri(requireContext(), p.uri)

            dir?.isDirectory?.let {
                if (p.isWritePermission && p.isReadPermission) {



                    if (dir.listFiles().size==2|| dir.listFiles().size==3){

                        pickedFolders.add(dir)
                        for (file in dir.listFiles()){

                            Log.i("233ry---",": ${file.name}")
                        }

                    }
                }
            }

            // stop once the app's own data folder has been reached
            if (p.uri == androidDataUri && p.isReadPermission && p.isWritePermission) break

        }
        if (pickedFolders.isEmpty()) {
            findNavController().navigate(R.id.info11)

        }else{
        requireView().findViewById<TextView>(R.id.tv_info_progress).text =getString(R.string.choose_file)

            }
        getModel().refresh(true)
        getModel().refreshView( true)

        Log.i("2233vs---",": ${pickedFolders.size}")
    }





    /**
     * Returns the first child whose name ends in ".bin", in the order listFiles returns them, or
     * null if there is none. A child with no name throws a NullPointerException through the !!
     * operator.
     */
    fun findBinFile(dir: DocumentFile):DocumentFile?{
        dir.listFiles().forEach {
            Log.i("onBinder12","file: ${it.name}")
            if (it.name!!.endsWith(".bin")){
                return it
            }
        }
        return null
    }

    /**
     * Hides any OpenApp child fragment, then shows a new FavFragHorizomntal in frameInstalled
     * under the tag "fragFav".
     */
    fun openFavFragment() {
        val openApp = childFragmentManager.findFragmentByTag("OpenApp") as OpenAppFragment?
        if (openApp != null) {
            hideFrag(childFragmentManager, openApp)
        }
        val favFragHorizomntal =
            FavFragHorizomntal()
        childFragmentManager
            .setupShowIDLay(
                "fragFav", favFragHorizomntal,
                R.id.frameInstalled, true
            )

    }


    /**
     * Launched on Main in the fragment's lifecycleScope, so it can be called from the rewrited
     * observer or after a write. It shows BS_ReadyReplace tagged "SyncReplace".
     */
    fun openSyncSheet() = lifecycleScope.launch(Dispatchers.Main){


        showBottom(childFragmentManager, "SyncReplace", BS_ReadyReplace())


    }

    private fun back() {
        findNavController().navigateUp()
    }

    /**
     * Copies the saved file over the first .bin in the model's picked folder. It needs both a
     * saved path and a picked folder; if either is missing, the user is asked to choose a file.
     */
    private fun rewriteFile(){




        // Without a saved "item_file" path nothing is written and the user is asked to choose a
        // file.
        val faceFile = File(getModel().savedStateHandle.get<String>("item_file") ?: return requireActivity().show(getString(R.string.choose_file)))


        Log.i("pickedFile","fl: ${faceFile.readBytes().size}")
        val pickedFolder =getModel().pickedFolder.value
        if (pickedFolder!=null){


            try {
                Log.i("pickedFile","pickedFile: ${pickedFolder.canRead()}  ${pickedFolder.canWrite()}")

                // Null when the folder holds no .bin or its stream cannot be opened: nothing written.
                val written = findBinFile( pickedFolder)?.run {

                    // The provider's stream is cast to FileOutputStream so its channel can be
                    // truncated to zero before copying; without the truncate, a shorter source
                    // would leave the old file's trailing bytes. If the provider returns another
                    // stream type, the cast throws, and the catch below reports it.
                    requireContext().contentResolver.openOutputStream(
                        this.uri
                    )?.use { output ->
                        output as FileOutputStream
                        FileInputStream(faceFile).use { input ->
                            output.channel.truncate(0)
                            input.copyTo(output)
                        }
                    }
                } != null

                Log.i("pickedFile","written: $written")


                // True only when a .bin was found and its output stream opened. Success opens the
                // sync sheet; otherwise not_found_file is shown.
                if (written) openSyncSheet() else requireActivity().show(getString(R.string.not_found_file))
            }catch (ex: Exception){
                Log.i("pickedFile","ex: ${ex.localizedMessage}")
                requireActivity().run {

                    // Any exception during the write is shown to the user as its message, or as
                    // its string form when the message is null.
                    show(ex.localizedMessage ?: ex.toString())

                }
            }



        }else{
            requireActivity().show(getString(R.string.choose_file))
        }

    }

}
