/*
 * Stands between the presenter and its views by turning each MainView call into a stored command.
 * Moxy can then replay those commands to a view that attaches later. Each command is an inner
 * class that keeps the call's arguments and repeats the same MainView call in apply. Every command
 * uses AddToEndStrategy, which appends it to the command list without dropping earlier ones. As a
 * result, repeated calls such as showError or showProgress pile up and are all replayed in order.
 */
package com.selriro.st.modelInstallWFZ

import android.net.wifi.WifiInfo
import com.selriro.st.ktln.ItemsFace
import com.selriro.st.data.LoadResult
import moxy.viewstate.MvpViewState
import moxy.viewstate.ViewCommand
import moxy.viewstate.strategy.AddToEndStrategy

/**
 * Each method builds a command and hands it to viewCommands before checking for views, so the
 * call is recorded even when no view is attached. It then calls every attached view, followed by
 * the second viewCommands call.
 */
class `MainView$$State` : MvpViewState<MainView>(), MainView {

    override fun defaultState(state: String) {
        val command = DefaultStateCommand(state)
        viewCommands.beforeApply(command)
        // Returning here skips the afterApply call as well as the view loop, so with no view
        // attached only beforeApply has seen the command.
        if (hasNotView()) return

        for (view in views) {
            view.defaultState(state)
        }

        viewCommands.afterApply(command)
    }

    /**
     * The parameter is named f here, but the command stores it as data. That array is then
     * replayed to later views for as long as the command stays in viewCommands.
     */
    override fun getFileData(f: ByteArray) {
        val command = GetFileDataCommand(f)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.getFileData(f)
        }

        viewCommands.afterApply(command)
    }

    override fun sendMsg(res: LoadResult<WifiInfo>) {
        val command = SendMsgCommand(res)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.sendMsg(res)
        }

        viewCommands.afterApply(command)
    }

    override fun showError(error: Exception) {
        val command = ShowErrorCommand(error)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showError(error)
        }

        viewCommands.afterApply(command)
    }

    override fun showProgress() {
        val command = ShowProgressCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showProgress()
        }

        viewCommands.afterApply(command)
    }

    override fun succes() {
        val command = SuccesCommand()
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.succes()
        }

        viewCommands.afterApply(command)
    }

    override fun updateDate(dt: ItemsFace) {
        val command = UpdateDateCommand(dt)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.updateDate(dt)
        }

        viewCommands.afterApply(command)
    }

    /**
     * This is the Int overload. It builds SendMsg1Command rather than SendMsgCommand, so a replay
     * calls the Int version again.
     */
    override fun sendMsg(res: Int) {
        val command = SendMsg1Command(res)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.sendMsg(res)
        }

        viewCommands.afterApply(command)
    }

    override fun showError(error: Int) {
        val command = ShowError1Command(error)
        viewCommands.beforeApply(command)
        if (hasNotView()) return

        for (view in views) {
            view.showError(error)
        }

        viewCommands.afterApply(command)
    }

    /**
     * Keeps the state string so that apply can repeat the exact defaultState call on any view that
     * is attached or reattached.
     */
    inner class DefaultStateCommand(
        val state: String
    ): ViewCommand<MainView>("defaultState", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.defaultState(state)
        }
    }

    inner class GetFileDataCommand(
        val data: ByteArray
    ): ViewCommand<MainView>("getFileData", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.getFileData(data)
        }
    }

    inner class SendMsgCommand(
        val res: LoadResult<WifiInfo>
    ): ViewCommand<MainView>("sendMsg", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.sendMsg(res)
        }
    }

    inner class ShowErrorCommand(
        val error: Exception
    ): ViewCommand<MainView>("showError", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.showError(error)
        }
    }

    /**
     * Takes no arguments, so apply just repeats the call. Each showProgress call still adds
     * another entry under AddToEndStrategy.
     */
    inner class ShowProgressCommand: ViewCommand<MainView>("showProgress", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.showProgress()
        }
    }

    inner class SuccesCommand: ViewCommand<MainView>("succes", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.succes()
        }
    }

    inner class UpdateDateCommand(
        val dt: ItemsFace
    ): ViewCommand<MainView>("updateDate", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.updateDate(dt)
        }
    }

    /**
     * Uses the same tag, sendMsg, as SendMsgCommand. The two are told apart only by class and by
     * the type of res, which sets which overload apply calls.
     */
    inner class SendMsg1Command(
        val res: Int
    ): ViewCommand<MainView>("sendMsg", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.sendMsg(res)
        }
    }

    /**
     * Shares the showError tag with ShowErrorCommand. The Int field makes apply call the
     * resource-id overload instead of the Exception one.
     */
    inner class ShowError1Command(
        val error: Int
    ): ViewCommand<MainView>("showError", AddToEndStrategy::class.java) {

        override fun apply(view: MainView) {
            view.showError(error)
        }
    }
}
