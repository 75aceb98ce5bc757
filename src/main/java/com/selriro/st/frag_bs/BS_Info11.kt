/*
 * Bottom sheet that points the user at the app's folder under Android/data and, when an activity
 * started through safLauncher returns a URI, keeps a persistent grant on it and starts a
 * background refresh. onViewCreated builds the document URI for that folder and hands it, with
 * this fragment, to DataUriClickHandler on button72, while safLauncher receives the result. The
 * sheet is forced fully open on its first layout by ExpandSheetListener.
 */
package com.selriro.st.frag_bs

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.createViewModelLazy
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import com.selriro.st.R
import com.selriro.st.ktln.pathLocalFiles
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.selriro.st.amodel.MainViewModel
import kotlinx.coroutines.Dispatchers
import com.selriro.st.ktln.click
import kotlinx.coroutines.launch

class BS_Info11 : BottomSheetDialogFragment() {

    companion object {
        /**
         * ORed with the read grant, so read and write access are persisted (the scans keep only
         * writable folders).
         */
        const val DEFAULT_FLAG = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
    }

    /**
     * Scoped to the activity's store, so it is the same MainViewModel instance the activity and
     * its other fragments get.
     */
    val viewModel by createViewModelLazy(
        MainViewModel::class,
        ActivityStoreProvider(this),
        factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity(), null) },
    )

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * fragment is started. A cancelled result or one with no data URI does nothing.
     */
    val safLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val uri = result.data?.data ?: return@registerForActivityResult
            // Persists the read and write grant, so access to the tree survives process restarts.
            requireContext().contentResolver.takePersistableUriPermission(
                uri,
                DEFAULT_FLAG or Intent.FLAG_GRANT_READ_URI_PERMISSION,
            )
            Log.i("displaySafTree233", ": $uri")
            // The refresh runs on the IO dispatcher inside the fragment's lifecycleScope, so it is
            // cancelled when the fragment is destroyed.
            lifecycleScope.launch(Dispatchers.IO, block = SafRefreshTask(this@BS_Info11))
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.info_replace, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.viewTreeObserver.addOnGlobalLayoutListener(ExpandSheetListener(view, this))
        val segment = "primary:Android/data/${requireContext().pathLocalFiles()}"
        // appendPath percent-encodes its argument, so with pathLocalFiles() returning p the path
        // becomes tree/primary%3A/document/primary%3AAndroid%2Fdata%2Fp, with any slash inside p
        // encoded as well.
        val uri = Uri.Builder()
            .scheme(ContentResolver.SCHEME_CONTENT)
            .authority("com.android.externalstorage.documents").appendEncodedPath("tree")
            .appendPath("primary:").appendPath("document").appendPath(segment).build()
        Log.i("androidDataUri", "segment: $segment")

                getView()?.findViewById<View?>(R.id.button72)?.apply {
                    click(DataUriClickHandler(this@BS_Info11, uri))
                }
    }
}
