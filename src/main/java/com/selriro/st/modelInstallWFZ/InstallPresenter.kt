/*
 * Connects the hotspot installer screen to FileActionViewModel. InstallPresenter observes that
 * model's live data and turns each change into a call on Moxy's viewState. InstallView$$State
 * passes those calls to the attached screens. The presenter's four properties delegate to the
 * model's fields, so setting wifiManager, wifiFtpClient, companionClient or installFile on the
 * presenter sets them on the model. WifiFtpDataListener feeds transport items from the watch into
 * the same model, and InstallPresenter$$ViewStateProvider gives each presenter a new view state.
 */
package com.selriro.st.modelInstallWFZ

import android.net.wifi.WifiInfo
import android.util.Log
import com.companion.transport.client.ClientFactory
import com.normezo.watch.transport.TransportDataItem
import com.selriro.st.R
import com.selriro.st.amodel.FileActionViewModel
import com.selriro.st.data.LoadResult
import moxy.MvpPresenter
import moxy.MvpView
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy

/** The hotspot installer screen as its presenter sees it (ktln_frag.IWFZXFragment). */
interface InstallView : MvpView {
    fun showError(messageId: Int)
    fun showError(error: Exception)
    fun showProgress(show: Boolean)
    fun succes()
    fun update(res: InstallResult)
    fun resetInstall()
    fun sendMsg(res: String)
    fun sendMsg(res: LoadResult<out WifiInfo>)
    fun sendMsg(messageId: Int)
    fun scan()
}

/** What the installer screen shows of the face and of the watch's network. */
sealed class InstallResult {
    object Preview : InstallResult()
    class Name(val name: String) : InstallResult()
    class Info(val text: String) : InstallResult()
    object NextPackage : InstallResult()
    class Wifi(val wifiInfo: WifiInfo) : InstallResult()
}

/**
 * The install runs as FileActionViewModel runs it for iwfzXFragment (watch hotspot, join, FTP
 * upload, SetWatchFace, disable_ap); its progress reaches the screen through viewState.
 */
class InstallPresenter : MvpPresenter<InstallView>() {
    /**
     * The model is built directly with its constructor rather than obtained from a
     * ViewModelProvider, and each presenter gets its own.
     */
    val watchConnection = FileActionViewModel()
    var wifiManager by watchConnection::wifiManager
    var wifiFtpClient by watchConnection::ftpClient
    var companionClient by watchConnection::companionClient
    var installFile by watchConnection::face

    init {
        // Null Wi-Fi states are dropped, and each non-null one is wrapped as InstallResult.Wifi.
        watchConnection.wifiStateLiveData.observeForever { it?.let { viewState.update(InstallResult.Wifi(it)) } }
        // The unpacked face: its description.xml title, version and preview.
        watchConnection.fileInfoLiveData.observeForever {
            // pathFileDesc can still be null when fileInfoLiveData fires, and an empty map then
            // sends nothing. Keys are matched exactly, so only "Title", "Version" and "Preview"
            // count.
            val desc = watchConnection.pathFileDesc.value ?: emptyMap()
            desc["Title"]?.let { viewState.update(InstallResult.Name(it)) }
            desc["Version"]?.let { viewState.update(InstallResult.Info(it)) }
            // Only the presence of a preview is reported; its value is not passed on.
            if (desc.containsKey("Preview")) viewState.update(InstallResult.Preview)
        }
        // Each connection flag goes to showProgress unchanged.
        watchConnection.connectionLiveData.observeForever { viewState.showProgress(it) }
        // progressLiveData carries string resource ids. installation_successful becomes succes,
        // the two connection errors become showError, and any other id is shown as a message.
        watchConnection.progressLiveData.observeForever {
            when (it) {
                R.string.installation_successful -> viewState.succes()
                R.string.not_connected, R.string.error_connect -> viewState.showError(it)
                else -> viewState.sendMsg(it)
            }
        }
    }
}

/**
 * Only logs whether the wififtp channel is ready, and drives nothing else.
 */
object WifiFtpChannelListener : ClientFactory.ChannelListener {
    override fun onChannelChanged(ready: Boolean) {
        Log.i("connHot2atch", "ready: $ready")
    }
}

/** The watch's wififtp events (its hotspot on) go on with the presenter's install. */
class WifiFtpDataListener(private val presenter: InstallPresenter) : ClientFactory.DataListener {
    /**
     * Every item from the watch goes to the presenter's FileActionViewModel, which carries the
     * install on.
     */
    override fun onDataReceived(item: TransportDataItem) = presenter.watchConnection.onData(item)
}

/** Moxy's view state of InstallView: the last call of each kind is kept for a re-attached screen; errors and success once. */
class `InstallView$$State` : MvpViewState<InstallView>(), InstallView {
    /**
     * One command class serves every method: run supplies the tag and strategy, and apply, used
     * when Moxy replays to a newly attached screen, invokes the captured call.
     */
    private class Command(tag: String, strategy: Class<out StateStrategy>, val call: (InstallView) -> Unit) :
        ViewCommand<InstallView>(tag, strategy) {
        override fun apply(view: InstallView) = call(view)
    }

    /**
     * once selects OneExecutionStateStrategy (used by showError, succes, resetInstall and scan);
     * the other calls use AddToEndSingleStrategy. beforeApply records the command first, so with
     * no screen attached it stays in viewCommands for later replay. Otherwise the call runs on
     * each view, and afterApply lets the strategy drop one-shot commands.
     */
    private fun run(tag: String, once: Boolean = false, call: (InstallView) -> Unit) {
        val command = Command(tag, if (once) OneExecutionStateStrategy::class.java else AddToEndSingleStrategy::class.java, call)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(call)
        viewCommands.afterApply(command)
    }

    override fun showError(messageId: Int) = run("showError", true) { it.showError(messageId) }
    override fun showError(error: Exception) = run("showError", true) { it.showError(error) }
    override fun showProgress(show: Boolean) = run("showProgress") { it.showProgress(show) }
    override fun succes() = run("succes", true) { it.succes() }
    override fun update(res: InstallResult) = run("update") { it.update(res) }
    override fun resetInstall() = run("resetInstall", true) { it.resetInstall() }
    override fun sendMsg(res: String) = run("sendMsg") { it.sendMsg(res) }
    override fun sendMsg(res: LoadResult<out WifiInfo>) = run("sendMsgWifi") { it.sendMsg(res) }
    override fun sendMsg(messageId: Int) = run("sendMsg") { it.sendMsg(messageId) }
    override fun scan() = run("scan", true) { it.scan() }
}

/**
 * Moxy calls this to get a fresh InstallView$$State for each InstallPresenter.
 */
class `InstallPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<*> = `InstallView$$State`()
}
