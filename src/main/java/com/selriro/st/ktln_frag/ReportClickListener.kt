/*
 * Handles ReportFragment's two buttons: kind 0 navigates back, and any other kind sends a report
 * through ApiService. Sending disables the send button and passes the message, an email and a
 * device info string. The listener's result is handled in a post to the root view. Result 1 counts
 * as success and leaves the screen; any other value shows a failure message.
 */
package com.selriro.st.ktln_frag

import android.os.Build
import androidx.navigation.fragment.findNavController
import com.selriro.st.BluetoothConnect.MyListener
import com.selriro.st.R
import com.selriro.st.ktln.device
import com.selriro.st.ktln.getVer
import com.selriro.st.ktln.isReg
import com.selriro.st.ktln.show
import com.selriro.st.ktln.uid
import com.selriro.st.ktln.username
import com.selriro.st.utilities.ApiService

/** ReportFragment's buttons: 0 (imageView56) goes back, 1 (button4) sends the report. */
class ReportClickListener(private val kind: Int, private val fragment: ReportFragment) : (android.view.View) -> Unit {
    override fun invoke(v: android.view.View) {
        if (kind == 0) {
            fragment.findNavController().navigateUp()
            return
        }
        val ctx = fragment.requireContext()
        val binding = fragment._binding
        // Signed-in users send their stored username as the address; otherwise the typed email is
        // sent.
        val email = if (isReg(ctx)) ctx.username() else binding.edMailReport.text.toString()
        val info = "device=${device(ctx)};uid=${uid(ctx)};ver=${getVer(ctx)};sdk=${Build.VERSION.SDK_INT}"
        binding.button4.isEnabled = false
        ApiService.getInstance().sendReport(MyListener { result ->
            binding.root.post {
                // If the fragment was detached before the reply arrived, the button and messages
                // are left untouched.
                if (!fragment.isAdded) return@post
                binding.button4.isEnabled = true
                if (result == 1) {
                    ctx.show(ctx.getString(R.string.report_sent))
                    fragment.findNavController().navigateUp()
                } else {
                    ctx.show(ctx.getString(R.string.report_failed))
                }
            }
        }, binding.edReportMsg.text.toString(), email, info)
    }
}
