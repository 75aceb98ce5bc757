/*
 * Moxy view state for the presenter package's InstallView. Every interface method is wrapped in a
 * Command that calls the same method on the screen, and run hands it to Moxy's command queue,
 * which keeps or drops it according to its strategy. MainPresenter$$ViewStateProvider supplies one
 * such state per MainPresenter.
 */
package com.selriro.st.presenter

import com.polidea.rxandroidble2.RxBleDevice
import com.polidea.rxandroidble2.scan.ScanResult
import com.selriro.st.model_bin.InfoStat
import moxy.ViewStateProvider
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndSingleStrategy
import moxy.viewstate.strategy.OneExecutionStateStrategy
import moxy.viewstate.strategy.StateStrategy
import java.util.TreeMap

/**
 * Moxy's view state of InstallView: each call is kept as a command (the last of each kind, an
 * error only once) and applied to the attached screens.
 */
class `InstallView$$State` : MvpViewState<InstallView>(), InstallView {

    private class Command(tag: String, strategy: Class<out StateStrategy>, val call: (InstallView) -> Unit) :
        ViewCommand<InstallView>(tag, strategy) {
        /**
         * Moxy calls apply when replaying stored commands to a newly attached screen.
         */
        override fun apply(view: InstallView) = call(view)
    }

    /**
     * The order matters: beforeApply stores the command even when no screen is attached, so it can
     * be replayed later. With screens attached, the call runs on each of them, and afterApply lets
     * the strategy remove commands meant to run once.
     */
    private fun run(tag: String, call: (InstallView) -> Unit, strategy: Class<out StateStrategy> = AddToEndSingleStrategy::class.java) {
        val command = Command(tag, strategy, call)
        viewCommands.beforeApply(command)
        if (hasNotView()) return
        views.forEach(call)
        viewCommands.afterApply(command)
    }

    /**
     * Only showError uses OneExecutionStateStrategy, so an error reaches the attached screens once
     * and is not replayed to later ones.
     */
    override fun showError(ex: Throwable) = run("showError", { it.showError(ex) }, OneExecutionStateStrategy::class.java)

    override fun updateState(state: Boolean) = run("updateState", { it.updateState(state) })

    override fun setLoading(loading: Boolean) = run("setLoading", { it.setLoading(loading) })

    override fun showFoundBands(ls: TreeMap<String, ScanResult>) = run("showFoundBands", { it.showFoundBands(ls) })

    override fun showDevice(dev: RxBleDevice) = run("showDevice", { it.showDevice(dev) })

    override fun showWatchData(watchData: WatchData) = run("showWatchData", { it.showWatchData(watchData) })

    override fun showInfoStat(infoStat: InfoStat) = run("showInfoStat", { it.showInfoStat(infoStat) })
}

/** Gives each MainPresenter a new InstallView state. */
class `MainPresenter$$ViewStateProvider` : ViewStateProvider() {
    override fun getViewState(): MvpViewState<*> = `InstallView$$State`()
}
