/*
 * A plain dialog whose only content is a padded text on joining the watch hotspot, with the
 * network name filled in.
 */
package com.selriro.st.dialogs

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.selriro.st.R
import com.selriro.st.ktln.networkStratos

/**
 * Help on joining the watch hotspot.
 */
class HelpDialog(activity: Activity) : Dialog(activity) {
    init {
        setContentView(TextView(activity).apply {
            // setPadding takes raw pixels, not dp.
            setPadding(48, 48, 48, 48)
            // The format argument is the SSID that networkStratos picks from preferences.
            text = String.format(activity.getString(R.string.txt_info_wifi), networkStratos(activity))
        })
    }
}
