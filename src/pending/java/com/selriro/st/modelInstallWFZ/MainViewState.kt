package com.selriro.st.modelInstallWFZ

import android.net.wifi.WifiInfo
import com.selriro.st.ktln.ItemsFace
import d.a.a.r.i
import d.d.a.m.a
import d.d.a.m.b

/**
 * Each method builds a command and hands it to mViewCommands before checking for views, so the
 * call is recorded even when no view is attached. It then calls every attached view, followed by
 * the second mViewCommands call.
 */
class `MainView$$State` : a<MainView>(), MainView {

    override fun defaultState(state: String) {
        val command = DefaultStateCommand(state)
        mViewCommands.a(command).a(mViewCommands.a_4, command)
        // With no view attached, the method returns here. The follow-up call after delivery is
        // then skipped.
        if (hasNotView()) return

        for (view in mViews) {
            view.defaultState(state)
        }

        mViewCommands.a(command).b(mViewCommands.a_4, command)
    }

    override fun getFileData(f: ByteArray) {
        val command = GetFileDataCommand(f)
        mViewCommands.a(command).a(mViewCommands.a_4, command)
        if (hasNotView()) return

        for (view in mViews) {
            view.getFileData(f)
        }

        mViewCommands.a(command).b(mViewCommands.a_4, command)
    }

    override fun sendMsg(res: i<out WifiInfo>) {
        val command = SendMsgCommand(res)
        mViewCommands.a(command).a(mViewCommands.a_4, command)
        if (hasNotView()) return

        for (view in mViews) {
            view.sendMsg(res)
        }

        mViewCommands.a(command).b(mViewCommands.a_4, command)
    }

    override fun showError(error: Exception) {
        val command = ShowErrorCommand(error)
        mViewCommands.a(command).a(mViewCommands.a_4, command)
        if (hasNotView()) return

        for (view in mViews) {
            view.showError(error)
        }

        mViewCommands.a(command).b(mViewCommands.a_4, command)
    }

    override fun showProgress() {
        val command = ShowProgressCommand()
        mViewCommands.a(command).a(mViewCommands.a_4, command)
        if (hasNotView()) return

        for (view in mViews) {
            view.showProgress()
        }

        mViewCommands.a(command).b(mViewCommands.a_4, command)
    }

    override fun succes() {
        val command = SuccesCommand()
        mViewCommands.a(command).a(mViewCommands.a_4, command)
        if (hasNotView()) return

        for (view in mViews) {
            view.succes()
        }

        mViewCommands.a(command).b(mViewCommands.a_4, command)
    }

    override fun updateDate(dt: ItemsFace) {
        val command = UpdateDateCommand(dt)
        mViewCommands.a(command).a(mViewCommands.a_4, command)
        if (hasNotView()) return

        for (view in mViews) {
            view.updateDate(dt)
        }

        mViewCommands.a(command).b(mViewCommands.a_4, command)
    }

    override fun sendMsg(res: Int) {
        val command = SendMsg1Command(res)
        mViewCommands.a(command).a(mViewCommands.a_4, command)
        if (hasNotView()) return

        for (view in mViews) {
            view.sendMsg(res)
        }

        mViewCommands.a(command).b(mViewCommands.a_4, command)
    }

    override fun showError(error: Int) {
        val command = ShowError1Command(error)
        mViewCommands.a(command).a(mViewCommands.a_4, command)
        if (hasNotView()) return

        for (view in mViews) {
            view.showError(error)
        }

        mViewCommands.a(command).b(mViewCommands.a_4, command)
    }

    /**
     * Each command stores the argument it was built with. apply repeats the same call on any view
     * passed to it.
     */
    inner class DefaultStateCommand(
        val state: String
    ): b<MainView>("defaultState", d.d.a.m.d.a::class.java) {

        override fun apply(view: MainView) {
            view.defaultState(state)
        }
    }

    inner class GetFileDataCommand(
        val data: ByteArray
    ): b<MainView>("getFileData", d.d.a.m.d.a::class.java) {

        /**
         * This passes the same array reference it was built with. Nothing here copies it.
         */
        override fun apply(view: MainView) {
            view.getFileData(data)
        }
    }

    inner class SendMsgCommand(
        val res: i<out WifiInfo>
    ): b<MainView>("sendMsg", d.d.a.m.d.a::class.java) {

        override fun apply(view: MainView) {
            view.sendMsg(res)
        }
    }

    inner class ShowErrorCommand(
        val error: Exception
    ): b<MainView>("showError", d.d.a.m.d.a::class.java) {

        override fun apply(view: MainView) {
            view.showError(error)
        }
    }

    inner class ShowProgressCommand: b<MainView>("showProgress", d.d.a.m.d.a::class.java) {

        override fun apply(view: MainView) {
            view.showProgress()
        }
    }

    inner class SuccesCommand: b<MainView>("succes", d.d.a.m.d.a::class.java) {

        override fun apply(view: MainView) {
            view.succes()
        }
    }

    inner class UpdateDateCommand(
        val dt: ItemsFace
    ): b<MainView>("updateDate", d.d.a.m.d.a::class.java) {

        override fun apply(view: MainView) {
            view.updateDate(dt)
        }
    }

    /**
     * This uses the tag "sendMsg", the same as SendMsgCommand. The two overloads are kept apart by
     * class, not by name.
     */
    inner class SendMsg1Command(
        val res: Int
    ): b<MainView>("sendMsg", d.d.a.m.d.a::class.java) {

        override fun apply(view: MainView) {
            view.sendMsg(res)
        }
    }

    /**
     * This shares the tag "showError" with ShowErrorCommand, and the two are kept apart by class.
     */
    inner class ShowError1Command(
        val error: Int
    ): b<MainView>("showError", d.d.a.m.d.a::class.java) {

        override fun apply(view: MainView) {
            view.showError(error)
        }
    }
}
