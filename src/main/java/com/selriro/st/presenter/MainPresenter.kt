package com.selriro.st.presenter

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import moxy.MvpPresenter
import java.io.File

/**
 * The replace screens' presenter: writes the face over the chosen face file and tells the screen
 * how it went.
 */
class MainPresenter : MvpPresenter<InstallView>() {
    @JvmField
    val helper = PresenterHelper()

    fun replaceFile(face: File, target: File) {
        viewState.setLoading(true)
        CoroutineScope(Dispatchers.IO).launch {
            try {
                target.writeBytes(face.readBytes())
                withContext(Dispatchers.Main) {
                    viewState.setLoading(false)
                    viewState.updateState(true)
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) { viewState.showError(e) }
            }
        }
    }
}

/** The activity of the presenter's screen. */
class PresenterHelper {
    var activity: FragmentActivity? = null

    fun attachActivity(activity: FragmentActivity) {
        this.activity = activity
    }
}
