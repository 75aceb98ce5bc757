/*
 * Shows the item's name and author, and throws if item is null.
 */
package com.selriro.st.ktln

import android.widget.TextView

import com.selriro.st.R

fun InstallFace.showFaceTextsFirst() {
    tvFaceName.text = item!!.name
    findViewById<TextView>(R.id.tvFaceDescr2).text = item!!.author
}
