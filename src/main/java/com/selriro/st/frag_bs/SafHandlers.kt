package com.selriro.st.frag_bs

import android.content.Context
import android.net.Uri
import android.os.storage.StorageManager
import android.provider.DocumentsContract
import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** BS_Info11's button: the system folder picker, opened at the companion folder. */
class DataUriClickHandler(private val sheet: BS_Info11, private val uri: Uri) : (View) -> Unit {
    override fun invoke(v: View) {
        val storage = sheet.requireContext().getSystemService(Context.STORAGE_SERVICE) as StorageManager
        sheet.safLauncher.launch(storage.primaryStorageVolume.createOpenDocumentTreeIntent()
            .putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri))
    }
}

/** After a grant: the granted folders are scanned again and the sheet closes. */
fun SafRefreshTask(sheet: BS_Info11): suspend CoroutineScope.() -> Unit = {
    withContext(Dispatchers.Main) {
        sheet.viewModel.refresh(true)
        sheet.dismiss()
    }
}
