/*
 * Passes the exception to the presenter's view state, hides the progress bar, and reshows search
 * as a retry button.
 */
package com.selriro.st.ktln

import android.view.View

import com.selriro.st.R

fun InstallFace.showDealError(ex: Exception) {
    mainPresenter.viewState.showError(ex)
    bar.visibility = View.INVISIBLE
    this.search.text = getString(R.string.retry_again)
    this.search.visibility = View.VISIBLE
}
