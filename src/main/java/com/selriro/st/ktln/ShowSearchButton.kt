/*
 * Makes the search button visible and leaves its text unchanged.
 */
package com.selriro.st.ktln

import android.view.View

fun InstallFace.showSearchButton() {
    search.visibility = View.VISIBLE
}
