/*
 * Acts as a Moxy view for the install flow: the injected MainPresenter drives it through the
 * MainView callbacks. Connection results fill the device card, and text messages go to the timer
 * label. Success or either kind of error closes transporterClassic when it is set. Downloaded
 * bytes are handed back to the presenter. UI work and the close calls run on main-thread
 * coroutines.
 */
package com.selriro.st.ktln_frag

import android.content.Context
import android.net.wifi.WifiInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.selriro.st.R
import com.selriro.st.ktln.closeFTP
import com.selriro.st.ktln.ItemsFace
import com.selriro.st.modelInstallWFZ.MainPresenter
import com.selriro.st.modelInstallWFZ.MainView
import com.companion.transport.client.FtpClient
import com.selriro.st.data.LoadResult as Resource
import moxy.MvpAppCompatFragment
import moxy.presenter.InjectPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class InstallQFragment: MvpAppCompatFragment(), MainView {

    /**
     * Moxy fills this during the fragment's onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @InjectPresenter
    lateinit var presenter: MainPresenter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        arguments?.let {
            it.getString("param1")
            it.getString("param2")
        }
    }
    /**
     * It is set in onAttach before super is called, so every later lifecycle callback can read it;
     * reading it before attach throws.
     */
    lateinit var fragmentContext: Context
    override fun onAttach(context: Context) {
        this.fragmentContext = context
        super.onAttach(context)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.activity_start_act_ble, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    }


    override fun succes() {
        // Closing the hotspot is posted to the main thread, and the log line below does not wait for it.
        GlobalScope.launch(Dispatchers.Main) {
            transporterClassic?.let { closeFTP(it) }
        }
        Log.i("connEAWh", "succes")
    }

    override fun getFileData(data: ByteArray) {
        // The presenter keeps the downloaded face; it reports back through the overrides below
        // (Moxy's viewState).
        GlobalScope.launch(Dispatchers.IO) {
            presenter.bf = data
        }
    }
/**
 * Nothing in this class assigns it, so each close below is skipped through ?.let until outside
 * code sets it.
 */
var transporterClassic: FtpClient? = null
    /**
     * Only a Success result changes the card; other results are ignored. The SSID comes wrapped in
     * double quotes, so "Home" is shown as Home. The fragment view must still exist when the
     * coroutine runs.
     */
    override fun sendMsg(res: Resource<WifiInfo>) {

        if(res is Resource.Success){
            // Shows the connected network's name (without quotes) and address
            GlobalScope.launch(Dispatchers.Main){
                view!!.findViewById<View>(R.id.lay_card_dev).also {
                    it.findViewById<TextView>(R.id.tvName_ib).text =
                        (res.data as WifiInfo).ssid.replace("\"", "")
                    it.findViewById<TextView>(R.id.tvAdress).text =
                        (res.data as WifiInfo).bssid
                    it.findViewById<TextView>(R.id.textView117).text = getString(R.string.connected)
                }
            }

        }

    }

    /**
     * messageId must be a string resource id; its text replaces the timer label.
     */
    override fun sendMsg(messageId: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            view!!.findViewById<TextView>(R.id.textTimer).text = getString(messageId)
        }
    }

    /**
     * The error code is not shown; any reported error just closes the FTP client.
     */
    override fun showError(error: Int) {

        GlobalScope.launch(Dispatchers.Main) {
            transporterClassic?.let { closeFTP(it) }
        }

    }
    override fun showProgress() {
        Log.i("connEAWh", "showProgress")

    }

    companion object{
        const val  ZERO = 0
    }
    /**
     * Does nothing with the face data.
     */
    override fun updateDate(dt: ItemsFace) {

    }

    /**
     * Does the same as the Int overload: the exception is not shown, and the client is closed.
     */
    override fun showError(error: Exception) {

        GlobalScope.launch(Dispatchers.Main) {
            transporterClassic?.let { closeFTP(it) }
        }
    }

    /**
     * Logs the call and ignores str.
     */
    override fun defaultState(str: String){
        Log.i("connEAWh", "defaultState")

    }
}
