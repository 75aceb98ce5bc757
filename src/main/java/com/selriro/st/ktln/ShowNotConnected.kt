/*
 * Resets the screen to a not-connected state: clears the timer, hides the progress bar, and offers
 * search as a retry button.
 */
package com.selriro.st.ktln

import android.view.View

import com.selriro.st.R

fun InstallFace.showNotConnected() {
    textTimer.text = ""
    bar.visibility = View.INVISIBLE
    tvStatus.text = resources.getString(R.string.not_connected)
    search.visibility = View.VISIBLE
    search.text = resources.getString(R.string.retry_again)
}
