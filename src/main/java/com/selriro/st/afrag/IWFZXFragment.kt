/*
 * Installs the file for the item currently selected in the activity-scoped MainViewModel, using
 * the URL at its downloadIndex, and shows the install screen while that runs. onCreate gives the
 * activity-scoped FileActionViewModel its connectivity and Wi-Fi managers and two ClientFactory
 * clients, then attaches observers that each hold this fragment. onViewCreated fills in the views,
 * wires the click actions and launches installFile on the IO dispatcher. isForeground is true from
 * onCreate to onDestroy, and onDetach clears the client listeners and calls release().
 */
package com.selriro.st.afrag

import android.companion.CompanionDeviceManager
import android.content.Context
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.findNavController
import com.selriro.st.R
import com.selriro.st.frag_bs.BS_SyncDevice
import com.selriro.st.ktln.GBApplication
import com.selriro.st.ktln.ResultWFZ
import com.selriro.st.ktln.click
import com.selriro.st.ktln.getInfoFileFromUrl
import com.selriro.st.ktln.getPref
import com.selriro.st.ktln.getSSID
import com.selriro.st.ktln.hideFrag
import com.selriro.st.ktln.isAdsOff
import com.selriro.st.ktln.nameDeviceTitle
import com.selriro.st.ktln.placeHolder
import com.selriro.st.ktln.showBottom
import com.selriro.st.ktln_frag.OpenAppFragment
import com.google.android.gms.ads.AdView
import com.google.android.material.button.MaterialButton
import com.companion.transport.client.ClientFactory
import com.companion.transport.client.FtpClient
import com.selriro.st.amodel.FileActionViewModel
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.databinding.FragmentIwfzxBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IWFZXFragment : Fragment() {

    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var _binding: FragmentIwfzxBinding

    companion object {
        const val INITIAL_PAGE = 0

        // Opens the saved dialog unless it is already the current destination
        @JvmStatic
        fun showSavedDialog(fragment: IWFZXFragment) {
            if (fragment.isAdded) {
                if (fragment.findNavController().currentDestination?.label != "saved") {
                    fragment.findNavController().navigate(R.id.savedDialog)
                }
            }
        }

        /**
         * Shows BS_SyncDevice as a bottom sheet in this fragment's child fragment manager under
         * the tag "sync_list".
         */
        @JvmStatic
        fun showSyncList(fragment: IWFZXFragment) {
            showBottom(fragment.childFragmentManager, "sync_list",BS_SyncDevice() )
        }
    }

    /**
     * The owner lambda returns the activity, so this instance is shared with the activity and with
     * any other fragment that asks for MainViewModel with the activity as owner.
     */
    private val viewModel : MainViewModel by viewModels({requireActivity()}, factoryProducer = {
        SavedStateViewModelFactory(requireActivity().application,requireActivity(),null)
    }
    )
    /**
     * Also scoped to the activity, so the managers and clients that onCreate assigns here stay
     * visible to every other holder of this view model.
     */
    val ftpViewModel : FileActionViewModel by viewModels({requireActivity()}, factoryProducer = {
        SavedStateViewModelFactory(requireActivity().application,requireActivity(),null)
    }
    )


    private val companionDeviceManager: CompanionDeviceManager by lazy {
        requireActivity().getSystemService(Context.COMPANION_DEVICE_SERVICE) as CompanionDeviceManager
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)



        // The Wi-Fi manager is taken from the application context so that it keeps no reference to
        // the activity.
        ftpViewModel.connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        ftpViewModel.wifiManager = requireContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        // Both clients are cast to FtpClient; the cast throws ClassCastException if the factory
        // returns another type.
        ftpViewModel.ftpClient = ClientFactory.create(requireContext(), "com.normezo.wififtp") as FtpClient
        ftpViewModel.companionClient = ClientFactory.create(requireContext(), "com.normezo.watch.companion") as FtpClient
        ftpViewModel.isForeground = true
        // Set before the observers are attached, so ResultObserver first receives Def rather than
        // whatever the shared view model still held.
        ftpViewModel.resultLiveData.value = ResultWFZ.Def
        ftpViewModel.initialize() // no saved face picked from this screen yet
        ftpViewModel.loadInitial()
        // Observers are bound to the fragment's own lifecycle, not to its view's, and each
        // observer object keeps a reference to this fragment.
        ftpViewModel.fileInfoLiveData.observe(this, FileInfoObserver(this))
        ftpViewModel.wifiStateLiveData.observe(this, WifiStateObserver( this))
        ftpViewModel.connectionLiveData.observe(this, ConnectionObserver( this))
        ftpViewModel.resultLiveData.observe(this, ResultObserver( this))
        ftpViewModel.progressLiveData.observe(this, ProgressObserver( this))


    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding = FragmentIwfzxBinding.inflate(inflater,container,false)

        return _binding.root
    }

    override fun onDestroy() {
        super.onDestroy()
        ftpViewModel.isForeground = false
    }

    /**
     * The view model is shared with the activity, so the clients' listeners are cleared and
     * release() is called here instead of waiting for the activity to end.
     */
    override fun onDetach() {
        ftpViewModel.ftpClient?.dataListeners?.clear()
        ftpViewModel.companionClient?.dataListeners?.clear()
        ftpViewModel.release()
        super.onDetach()
    }


    override fun  onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loading state and message are set before installFile is launched at the end of this
        // method.
        ftpViewModel.setLoading(true)

        ftpViewModel.setMessage(R.string.check_file)

        val currentItem =  viewModel.currentItem()
        // Throws if no item is selected or downloadIndex is outside downloadUrls. fileInfo may
        // be null and is passed to installFile as is.
        val fileInfo = currentItem!!.downloadUrls[viewModel.downloadIndex].getInfoFileFromUrl()
        requireView().findViewById<TextView>(R.id.tvIWFInfo).text = getString(R.string.downloading_file)

        requireView().findViewById<ImageView>(R.id.img_install).setImageResource(placeHolder(requireActivity()))
        // Title is the installer_on string, a space, then the device title, e.g. "<installer_on>
        // <device name>".
        requireView().findViewById<TextView>(R.id.tvTitleInstall).text = requireActivity().getString(R.string.installer_on).plus(" ").plus(requireActivity().nameDeviceTitle())
        requireView().findViewById<View>(R.id.incl_ch_app).visibility = View.GONE
        Log.i("IWFZXwee10", ": "+ getSSID(requireContext()))

        requireView().findViewById<View>(R.id.incl_dev).visibility = View.GONE

        // An ad is requested only when isAdsOff returns false; otherwise the ad view is hidden.
        if (!isAdsOff(requireContext())){
            Log.i("isAdsOffss","false")
            requireView().findViewById<AdView>(R.id.adViewBin).loadAd(viewModel.adRequest)

        }else{
            requireView().findViewById<AdView>(R.id.adViewBin).visibility = View.GONE
        }

        Log.i("WEFEfssdf", "name ${fileInfo?.fullName}")

        // Each clickable view gets a ClickAction with its own index, 0 to 3 here and 4 for the
        // back image below, plus this fragment.
        requireView().findViewById<View>(R.id.button50).click(ClickAction(0, this))

        // The safe call skips wiring when the layout has no view with this id.
        requireView().findViewById<TextView>(R.id.textView138)?.click(ClickAction(1, this))

        requireView().findViewById<TextView>(R.id.bt_info_inst)?.click(ClickAction(2, this))

        requireView().findViewById<MaterialButton>(R.id.bt_set_on_search)?.click(ClickAction(3, this))

        Log.i("wifsddngs", "initView: ")
        // The nullable cast yields null when no fragment has the tag, but throws if the tagged
        // fragment is another type.
        val frag = childFragmentManager.findFragmentByTag("openApp") as OpenAppFragment?
        if (frag != null){
            hideFrag(childFragmentManager, frag)
        }


        // The sync list opens only when the stored pref equals exactly "0".
        if (getPref(requireActivity(),"show_again_issuse") == "0"){
            showSyncList(this)
        }

        requireView().findViewById<ImageView>(R.id.backInstBin)?.click(ClickAction(4, this))

        // lifecycleScope is the fragment's, not the view's, so the install keeps running until the
        // fragment is destroyed.
        lifecycleScope.launch(Dispatchers.IO) {
            ftpViewModel.installFile(requireActivity(), fileInfo)
        }

      // launch returns at once, so this flag is cleared before installFile finishes.
      ftpViewModel.isFirstLoad = false



    }


}
