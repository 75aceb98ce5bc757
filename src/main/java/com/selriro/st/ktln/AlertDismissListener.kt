/*
 * Dismisses whichever dialog it is attached to, whatever button was pressed.
 */
package com.selriro.st.ktln

import android.content.DialogInterface

object AlertDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.dismiss()
    }

}
