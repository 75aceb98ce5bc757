/*
 * Declares MainView and a simplified view state for it. Calls made while no view is attached are
 * queued in pending, and attachView replays them in order to the first view that attaches, then
 * discards them, so a later view sees none of them.
 */
package com.selriro.st.mvp

import moxy.MvpView
import moxy.viewstate.MvpViewState
import java.io.File

interface MainView : MvpView {
    fun update(res: UpdateResult)
    fun loadFile(file: File)
    fun sendMsg(res: Int)
    fun showProgress(res: Boolean)
    fun succes()
    fun showError(error: Exception)
    fun showError(error: Int)
}

/**
 * Moxy view state of MainView: hands each call to the attached views, or keeps it until a view
 * attaches.
 */
class `MainView$$State` : MvpViewState<MainView>(), MainView {
    private val pending = ArrayList<(MainView) -> Unit>()

    @Synchronized
    private fun apply(command: (MainView) -> Unit) {
        // When views are attached the call is not kept, so a screen that attaches later does not
        // receive it.
        if (views.isEmpty()) pending.add(command) else views.forEach(command)
    }

    @Synchronized
    override fun attachView(view: MainView) {
        super.attachView(view)
        pending.forEach { it(view) }
        pending.clear()
    }

    override fun update(res: UpdateResult) = apply { it.update(res) }
    override fun loadFile(file: File) = apply { it.loadFile(file) }
    override fun sendMsg(res: Int) = apply { it.sendMsg(res) }
    override fun showProgress(res: Boolean) = apply { it.showProgress(res) }
    override fun succes() = apply { it.succes() }
    override fun showError(error: Exception) = apply { it.showError(error) }
    override fun showError(error: Int) = apply { it.showError(error) }
}
