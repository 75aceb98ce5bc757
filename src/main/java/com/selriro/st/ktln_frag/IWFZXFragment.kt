/*
 * Runs the screen that installs a watch face onto a watch over Wi-Fi FTP, acting as the view for
 * InstallPresenter. onViewCreated does the setup. It attaches the presenter's watchConnection and
 * sends every non-null file from the shared activity view model to loadFace on the IO dispatcher.
 * It also gives the presenter a WifiManager and two FtpClient instances, then registers listeners
 * and starts both clients. The save-folder button starts the install. Results come back through
 * the InstallView callbacks, and each one posts its view changes to Dispatchers.Main through
 * lifecycleScope, so it can be called from any thread.
 */
package com.selriro.st.ktln_frag

import android.content.Context
import android.graphics.BitmapFactory
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.selriro.st.R
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.frag_bs.BS_SyncDevice
import com.selriro.st.ktln.device
import com.selriro.st.ktln.pathSaveFile
import com.selriro.st.ktln.showBottom
import moxy.MvpAppCompatFragment
import moxy.presenter.InjectPresenter
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.companion.transport.client.ClientFactory
import com.companion.transport.client.FtpClient
import com.selriro.st.data.LoadResult as Resource
import com.selriro.st.modelInstallWFZ.InstallPresenter
import com.selriro.st.modelInstallWFZ.InstallResult
import com.selriro.st.modelInstallWFZ.InstallView
import com.selriro.st.modelInstallWFZ.WifiFtpChannelListener
import com.selriro.st.modelInstallWFZ.WifiFtpDataListener
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class IWFZXFragment : MvpAppCompatFragment(), InstallView {

    /**
     * Filled in by Moxy's injection. onViewCreated and the button handler read it, so it must be
     * set by then.
     */
    @InjectPresenter
    lateinit var mainPresenter: InstallPresenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Both showError overloads call this. Each call shows a new BS_SyncDevice in the fragment's
     * child fragment manager under the tag "sync_list".
     */
    private fun showSyncDialog(fragment: IWFZXFragment){
        showBottom(fragment.childFragmentManager, "sync_list", BS_SyncDevice())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            = inflater.inflate(R.layout.lay_install, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Recording the watch model first means exceptions later sent by showError(Exception)
        // carry it as a custom key.
        FirebaseCrashlytics.getInstance().setCustomKey("model_watch", device(requireActivity()))

        // watchConnection is attached before the observer below is registered, because every
        // loadFace call goes through it.
        mainPresenter.watchConnection.attach(this@IWFZXFragment.requireContext())
        // The face the program holds (the card's download, or the saved face picked) is installed.
        ViewModelProvider(requireActivity())[MainViewModel::class.java].file.observe(viewLifecycleOwner) {
            // The context is read on the main thread and captured, because calling requireContext
            // inside the IO coroutine would throw once the fragment is detached. Null values are
            // skipped, and the observer is scoped to the view lifecycle.
            it?.let { f -> val ctx = requireContext(); lifecycleScope.launch(Dispatchers.IO) { mainPresenter.watchConnection.loadFace(ctx, f) } }
        }
        // Taking the service from the application context keeps the WifiManager from holding onto
        // the activity.
        val wifiManager = requireContext().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

        mainPresenter.wifiManager = wifiManager
        // The string identifier decides which client the factory builds. The cast throws if the
        // result is not an FtpClient.
        mainPresenter.wifiFtpClient = ClientFactory.create(requireContext(), "com.normezo.wififtp") as FtpClient
        mainPresenter.companionClient = ClientFactory.create(requireContext(), "com.normezo.watch.companion") as FtpClient

        // Register the listeners and connect to the watch's Wi-Fi FTP and companion services
        Log.d("connHot2atch", "start")
        // Listeners are added before start, so events from the moment the clients connect are not
        // missed. Safe calls mean a null client is simply skipped.
        mainPresenter.wifiFtpClient?.addChannelListener(WifiFtpChannelListener)
        mainPresenter.wifiFtpClient?.addDataListener(WifiFtpDataListener(mainPresenter))
        mainPresenter.companionClient?.start()
        mainPresenter.wifiFtpClient?.start()

        // Progress and the "check file" message go through viewState before startInstall. The
        // outcome comes back through showError, succes, update or resetInstall.
        view.findViewById<ImageView>(R.id.btSaveFolder).setOnClickListener {
            mainPresenter.viewState.showProgress(true)
            mainPresenter.viewState.sendMsg(R.string.check_file)
            mainPresenter.watchConnection.startInstall()
        }
    }

    /**
     * Shows the message, hides the spinner, turns the search button into a retry button and opens
     * the sync dialog. requireView throws if the view is gone, whereas the view?. lookups skip
     * quietly.
     */
    override fun showError(messageId: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            requireView().findViewById<TextView>(R.id.tv_info_progress).text = getString(messageId)
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility = View.INVISIBLE
            view?.findViewById<Button>(R.id.bt_set_on_search)?.visibility = View.VISIBLE
            showSyncDialog(this@IWFZXFragment)
            view?.findViewById<Button>(R.id.bt_set_on_search)?.text = getString(R.string.retry_again)
        }
    }

    /**
     * The exception is sent to Crashlytics on the calling thread before any UI work. The same
     * retry layout as the message-id overload is then shown, with the exception's localized
     * message.
     */
    override fun showError(error: Exception) {
        FirebaseCrashlytics.getInstance().recordException(error)
        lifecycleScope.launch(Dispatchers.Main) {

            requireView().findViewById<TextView>(R.id.tv_info_progress).text = error.localizedMessage
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility = View.INVISIBLE
            view?.findViewById<Button>(R.id.bt_set_on_search)?.visibility = View.VISIBLE
            showSyncDialog(this@IWFZXFragment)
            view?.findViewById<Button>(R.id.bt_set_on_search)?.text = getString(R.string.retry_again)
        }
    }

    /**
     * The spinner is hidden with INVISIBLE rather than GONE, so the layout does not shift.
     */
    override fun showProgress(show: Boolean) {
        lifecycleScope.launch(Dispatchers.Main) {
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility =
                if (show) View.VISIBLE
                else View.INVISIBLE
        }
    }

    /**
     * The success text goes through viewState, so it reaches sendMsg(Int) and not a direct
     * TextView write.
     */
    override fun succes() {
        lifecycleScope.launch(Dispatchers.Main) {
            mainPresenter.viewState.sendMsg(R.string.installation_successful)
            view?.findViewById<Button>(R.id.bt_set_on_search)?.visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.progressBar11).visibility = View.INVISIBLE
        }
    }


    override fun update(res: InstallResult) {
        lifecycleScope.launch(Dispatchers.Main) {
            // For Info, the size is the install file's byte count divided by 1000 using integer
            // division. For example, 2,999 bytes shows as 2 kb, and a null file shows as 0 kb.
            // NextPackage changes nothing on screen.
            when (res) {
                is InstallResult.Preview -> {
                    // sample-face.png under the cache folder for this install file takes priority
                    // over preview.png; with neither, the image is cleared. When installFile or
                    // activity is null, the template puts the text "null" in the path.
                    if (
                        File(activity?.cacheDir, "${mainPresenter.installFile?.let { file -> activity?.let { pathSaveFile(it, file) } }}/sample-face.png").exists()) {

                        // The drawable is cleared before the new bitmap is set. If
                        // BitmapFactory.decodeFile cannot decode the file it returns null, which
                        // leaves the image empty.
                        requireView().findViewById<ImageView>(R.id.img_install)
                            .setImageDrawable(null)
                        requireView().findViewById<ImageView>(R.id.img_install).setImageBitmap(
                            BitmapFactory.decodeFile(
                                java.io.File(
                                    activity?.cacheDir,
                            "${mainPresenter.installFile?.let { file -> activity?.let { pathSaveFile(it, file) } }}/sample-face.png"
                                ).path
                            )
                        )

                    } else if (java.io.File(activity?.cacheDir, "${mainPresenter.installFile?.let { file -> activity?.let { pathSaveFile(it, file) } }}/preview.png").exists()) {
                        // Reached only when sample-face.png is absent. The fallback preview.png is
                        // taken from the same cache subfolder.
                        requireView().findViewById<ImageView>(R.id.img_install)
                            .setImageDrawable(null)
                        requireView().findViewById<ImageView>(R.id.img_install).setImageBitmap(
                            BitmapFactory.decodeFile(
                                java.io.File(
                                    activity?.cacheDir,
                                    "${mainPresenter.installFile?.let { file -> activity?.let { pathSaveFile(it, file) } }}/preview.png"
                                ).path
                            )
                        )
                    } else requireView().findViewById<ImageView>(R.id.img_install).setImageDrawable(null)
                }
                is InstallResult.Name -> requireView().findViewById<TextView>(R.id.tvNameIWF).text = res.name
                is InstallResult.Info -> requireView().findViewById<TextView>(R.id.tvIWFInfo).text =
                    StringBuilder().append(res.text).appendLine()
                        .append("ver.")
                        .append(res.text)
                        .append(" size: ")
                        .append((mainPresenter.installFile?.readBytes()?.size ?: 0) / 1000)
                        .append(" kb.")
                        .toString()

                is InstallResult.NextPackage -> {
                }
                is InstallResult.Wifi ->  {
                    // Shows the watch network's SSID in one field and its BSSID in another.
                    requireView().findViewById<TextView>(R.id.textView139).text = res.wifiInfo.ssid
                    requireView().findViewById<TextView>(R.id.txtInfoWatch).text = res.wifiInfo.bssid
                }
            }

        }
    }


    override fun onDetach() {
        super.onDetach()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Shows the search button again and clears the progress text through viewState, which ends up
     * in sendMsg(String).
     */
    override fun resetInstall() {
        lifecycleScope.launch(Dispatchers.Main) {
            view?.findViewById<Button>(R.id.bt_set_on_search)?.visibility = View.VISIBLE
            mainPresenter.viewState.sendMsg("")
        }
    }

    /**
     * Shows the given text as is. An empty string clears the progress line.
     */
    override fun sendMsg(res: String) {
        lifecycleScope.launch(Dispatchers.Main) {
            requireView().findViewById<TextView>(R.id.tv_info_progress).text = res
        }

    }

    /**
     * This screen ignores Wi-Fi info wrapped in a Resource. Network details appear only through
     * update with InstallResult.Wifi.
     */
    override fun sendMsg(res: Resource<out WifiInfo>) {}

    override fun sendMsg(messageId: Int) {
        lifecycleScope.launch(Dispatchers.Main) {
            requireView().findViewById<TextView>(R.id.tv_info_progress).text = getString(messageId)
        }
    }

    /**
     * Scanning is not handled on this screen, so the callback is left empty.
     */
    override fun scan() {}

}
