package com.selriro.st.ktln

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.selriro.st.R

/** Tells what the verified badge on a catalogue card means. */
class DonateDialog(activity: Activity) {
    private val dialog = AlertDialog.Builder(activity)
        .setTitle(R.string.verified)
        .setMessage(R.string.verified_info)
        .setPositiveButton(R.string.ok, null)
        .create()

    fun show() = dialog.show()
}
