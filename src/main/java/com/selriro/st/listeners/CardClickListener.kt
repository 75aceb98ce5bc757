/*
 * Routes taps on the full card's buttons by kind, and each acts on the view model's selected item.
 * With no selected item, a tap does nothing. For downloads, downloadIndex is set before loadFile
 * is called. With an empty downloadUrls list, kind 3 does nothing.
 */
package com.selriro.st.listeners

import android.view.ContextThemeWrapper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.selriro.st.R
import com.selriro.st.afrag.CommentsFragment
import com.selriro.st.ktln.openUrl
import com.selriro.st.ktln.showAboutDialog
import com.selriro.st.navFrag.FullCardF

/**
 * The card's buttons by [kind]: 0 favourite, 1 donate, 2 chat (the comment thread), 3 download (the link
 * chooser when there are several), 4 the companion app, 5 about, 6 the designer's web page, 7 the
 * designer's page in the app.
 */
class CardClickListener(private val kind: Int, private val fragment: FullCardF) : View.OnClickListener {
    override fun onClick(v: View?) {
        val viewModel = fragment.viewModel
        val item = viewModel.selectedItem() ?: return
        when (kind) {
            // Sends the inverse of the fragment's current isFav, so each tap toggles the
            // favourite.
            0 -> viewModel.toFavouriteList(fragment.requireContext(), item.id, !fragment.isFav)
            1 -> fragment.requireContext().openUrl(item.donateUrl)
            // Each tap puts a new comment list in frameChat, replacing whatever was there.
            2 -> fragment.childFragmentManager.beginTransaction().replace(R.id.frameChat, CommentsFragment()).commit()
            3 -> if (item.downloadUrls.size > 1) {
                // Lists every URL as a choice, and the picked position becomes downloadIndex.
                AlertDialog.Builder(ContextThemeWrapper(fragment.requireActivity(), R.style.AppThemeNoBar))
                    .setTitle(R.string.choose_link)
                    .setItems(item.downloadUrls.toTypedArray()) { _, which -> viewModel.downloadIndex = which; viewModel.loadFile() }
                    .show()
            } else if (item.downloadUrls.size == 1) {
                viewModel.downloadIndex = 0
                viewModel.loadFile()
            }
            4 -> viewModel.hasDialapp()
            5 -> showAboutDialog(fragment.requireActivity(), item)
            6 -> fragment.requireContext().openUrl("https://watchfaces.example/${item.author_id}")
            7 -> {
                viewModel.setCurrentDesigner(item.author_id)
                viewModel.navigate(R.id.designerFragment)
            }
        }
    }
}
