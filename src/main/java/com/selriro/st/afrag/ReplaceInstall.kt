package com.selriro.st.afrag

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.selriro.st.R
import com.selriro.st.frag_bs.BS_ReadyReplace
import com.selriro.st.ktln.CacheByte
import com.selriro.st.ktln.setImage
import com.selriro.st.ktln.show
import com.selriro.st.ktln.showBottom
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

// The replace screen's steps (afrag.ReplaceFragment): the downloaded face is written over the
// face file chosen in the companion app's folder.

/** The downloaded face: the view model's file, else the cached file of the card's link. */
private fun faceFile(f: ReplaceFragment): File? = f.viewModel.file.value ?: CacheByte(f.requireContext(), f.currentName)

/** installState: the progress bar while the face is written. */
fun installObserver(f: ReplaceFragment) = Observer<Boolean> { busy ->
    f.view?.findViewById<View>(R.id.progressBar11)?.visibility = if (busy) View.VISIBLE else View.INVISIBLE
}

/** replaced: after a replace, the companion app sheet and the list again. */
fun replacedObserver(f: ReplaceFragment) = Observer<Boolean> { replaced ->
    if (replaced && f.view != null) {
        f.facesViewModel.replaced.value = false
        showBottom(f.childFragmentManager, "SyncReplace", BS_ReadyReplace())
        f.showInstalledFiles()
    }
}

/** dataState: the chosen face file is the one to replace. */
fun dataObserver(f: ReplaceFragment) = Observer<File?> { file ->
    f.selectedFile = file
    if (file != null) f.view?.findViewById<TextView>(R.id.tv_info_progress)?.text = file.parentFile?.name
}

/** Shows the downloaded face's size. */
suspend fun loadInstaller(f: ReplaceFragment) {
    val face = withContext(Dispatchers.IO) { faceFile(f) } ?: return
    f.view?.findViewById<TextView>(R.id.tvIWFInfo)?.text = "${face.length() / 1000} kb."
}

/** Shows the thumbnail cached next to the downloaded face, when there is one. */
suspend fun loadThumbnail(f: ReplaceFragment) {
    val face = faceFile(f) ?: return
    val thumb = face.parentFile?.listFiles()?.firstOrNull { it != face && it.nameWithoutExtension == face.nameWithoutExtension && it.extension in listOf("png", "jpg") }
        ?: return
    withContext(Dispatchers.Main) {
        f.view?.findViewById<ImageView>(R.id.img_install)?.let { f.requireActivity().setImage(thumb.path, it) }
    }
}

/** Lists the companion folder again. */
fun refreshInstalledFiles(f: ReplaceFragment) {
    f.showInstalledFiles()
    f.showEmptyState()
}

/** Writes the downloaded face over the chosen face file. */
suspend fun replaceSelectedFile(f: ReplaceFragment) {
    val target = f.selectedFile ?: return
    withContext(Dispatchers.Main) { f.viewModel.installState.value = true }
    try {
        target.writeBytes(faceFile(f)!!.readBytes())
        withContext(Dispatchers.Main) {
            f.viewModel.installState.value = false
            f.facesViewModel.replaced.value = true
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            f.viewModel.installState.value = false
            f.requireActivity().show(e.localizedMessage ?: e.toString())
        }
    }
}
