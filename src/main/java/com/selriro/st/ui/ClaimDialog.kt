/*
 * Shows a full-screen dialog where a user writes a claim about a face. Sending it builds an
 * ApiCalim from the device id, the face's id and url, the user name (empty if null), the app's uid
 * and the text. That goes to ApiService, whose listener reports the result.
 */
package com.selriro.st.ui

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import com.selriro.st.BluetoothConnect.MyListener
import com.selriro.st.R
import com.selriro.st.ktln.device
import com.selriro.st.ktln.show
import com.selriro.st.ktln.uid
import com.selriro.st.utilities.ApiCalim
import com.selriro.st.utilities.ApiService
import com.selriro.st.utilities.Item

/** A user's claim about a face (e.g. "I made it"), sent to the backend with the face and the account. */
class ClaimDialog(private val activity: Activity, private val item: Item, private val username: String?) :
    Dialog(activity, R.style.AppThemeNoBar) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_claim)
        findViewById<Button>(R.id.btClaimSend).setOnClickListener {
            val text = findViewById<EditText>(R.id.etClaim).text.toString()
            // Only a completely empty text is refused, with a message, and nothing is sent;
            // whitespace alone still passes.
            if (text.isEmpty()) {
                activity.show(activity.getString(R.string.empty_value))
                return@setOnClickListener
            }
            ApiService.getInstance().setMsg(MyListener {
                // runOnUiThread moves the message and the dismiss onto the main thread, whatever
                // thread the listener runs on.
                activity.runOnUiThread {
                    // A result of 1 means sent and closes the dialog. Any other value shows the
                    // check-internet message and keeps the dialog open with its text.
                    activity.show(activity.getString(if (it == 1) R.string.claim_sent else R.string.check_internet))
                    if (it == 1) dismiss()
                }
            }, ApiCalim(device(activity), item.id, item.url, username ?: "", uid(activity), text))
        }
    }
}
