/*
 * Declares the callbacks a screen implements to receive the presenter's results; showError and
 * sendMsg each also have an overload taking an Int.
 */
package com.selriro.st.modelInstallWFZ

import android.net.wifi.WifiInfo
import com.selriro.st.ktln.ItemsFace
import com.selriro.st.data.LoadResult
import moxy.MvpView

interface MainView : MvpView {

    fun defaultState(state: String)

    fun getFileData(data: ByteArray)

    fun sendMsg(res: LoadResult<WifiInfo>)

    fun showError(error: Exception)

    fun showProgress()

    fun succes()

    fun updateDate(dt: ItemsFace)

    fun sendMsg(res: Int)

    fun showError(error: Int)
}
