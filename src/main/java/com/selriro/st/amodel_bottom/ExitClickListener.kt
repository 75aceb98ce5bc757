/*
 * Click handler shared by AlertExit's buttons, which picks its behaviour from the action code
 * fixed at construction. Codes 0 and 1 do the same thing: they bring up the home screen and finish
 * the host activity. Code 2 sets "ex_val" to "1" and opens the app's store listing. Any other code
 * throws.
 */
package com.selriro.st.amodel_bottom

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import com.selriro.st.ktln.setPref

class ExitClickListener(private val action: Int, private val fragment: AlertExit): View.OnClickListener {
    override fun onClick(view: View?) {
        when(action) {
            0 -> {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fragment.requireActivity().startActivity(intent)
                // The home intent is started before finishing, so the launcher comes forward
                // rather than the previous screen.
                fragment.requireActivity().finish()
            }
            1 -> {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                fragment.requireActivity().startActivity(intent)
                fragment.requireActivity().finish()
            }
            2 -> {
                // Written before the launch, so the preference is stored even if the store page
                // never opens.
                setPref(fragment.requireContext(),"ex_val", "1")
                val appPackageName: String = fragment.requireContext().packageName
                // The market: scheme needs a store app. If nothing handles it,
                // ActivityNotFoundException sends the same package id to the web listing.
                try {
                    fragment.requireActivity().startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$appPackageName")
                        )
                    )
                } catch (anfe: ActivityNotFoundException) {
                    fragment.requireActivity().startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                        )
                    )
                }
            }
            else -> throw NullPointerException()
        }
    }
}
