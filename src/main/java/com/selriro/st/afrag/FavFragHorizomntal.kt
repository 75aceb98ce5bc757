/*
 * Shows, in a horizontal list, the document-tree folders that the app holds persisted read-write
 * grants for and that contain two or three entries, and publishes a tapped folder to the
 * activity-scoped view model. onViewCreated hands the shared folders list to the adapter and then
 * starts checkFiles. checkFiles scans the grants on the IO dispatcher under a mutex, then swaps
 * the result into folders on the main thread and notifies the adapter. onCreate also registers an
 * observer on favoritesUpdate, built with this fragment, for the fragment's whole lifetime.
 */
package com.selriro.st.afrag

import android.content.ContentResolver
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.documentfile.provider.DocumentFile
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.R
import com.selriro.st.ktln.pathLocalFiles
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.databinding.FavoriteBinding
import kotlinx.coroutines.Dispatchers.IO
import kotlinx.coroutines.Dispatchers.Main
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

class FavFragHorizomntal : Fragment() {
    private lateinit var _binding: FavoriteBinding
    private val binding get() = _binding
    /**
     * Null until onViewCreated runs, so a scan that finishes earlier fills folders without a
     * notify.
     */
    private var favAdapter: FavoriteAdapter? = null
    /**
     * The adapter holds this same list instance, so it is only ever cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    var folders = ArrayList<DocumentFile>()

    /**
     * Scoped to the activity, so sibling fragments see the same favoritesUpdate and pickedFolder.
     */
    private val mainViewModel: MainViewModel by viewModels(
        { requireActivity() }, factoryProducer = { SavedStateViewModelFactory(requireActivity().application, requireActivity(), null) })

    // One scan at a time: each refresh waits for the one before it.
    private val scanLock = Mutex()

    // Collects the persisted tree grants that hold two or three entries, then refreshes the list
    fun checkFiles() {
        lifecycleScope.launch(IO) { scanLock.withLock {
            // Content URI for a tree on the primary external volume, ending at the Android/data
            // subfolder named by pathLocalFiles.
            val treeUriBuilder = Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.android.externalstorage.documents")
                .appendEncodedPath("tree")
                .appendPath("primary:")
                .appendPath("document")
            val treeUri = treeUriBuilder
                .appendPath("primary:Android/data/" + requireContext().pathLocalFiles()).build()
            // Built apart from the adapter's list, which only the main thread changes.
            val found = ArrayList<DocumentFile>()

            // A copy, so that a grant taken meanwhile on the main thread does not break the loop.
            val permissions = requireContext().contentResolver.persistedUriPermissions.toList()
            for (uriPermission in permissions) {
                val folder = DocumentFile.fromTreeUri(requireContext(), uriPermission.uri)!!
                val isDirect = folder.isDirectory
                // Both read and write must be granted; a folder with 3 children passes, while one
                // with 1 or 4 is skipped, and listFiles is queried once per size check.
                if (uriPermission.isWritePermission && uriPermission.isReadPermission && (folder.listFiles().size == 2 || folder.listFiles().size == 3)) {
                    // Drops any earlier entry with the same URI, so each folder appears once, at
                    // the position of its latest grant.
                    found.removeAll { s -> s.uri == folder.uri }
                    found.add(folder)
                }
                // Reaching the grant for the app's own data tree ends the loop, so grants listed
                // after it are never checked, though that tree itself was already tested above.
                if (uriPermission.uri == treeUri && uriPermission.isReadPermission && uriPermission.isWritePermission) {
                    break
                }
            }
            // The adapter reads folders on the main thread, so the list is replaced there in one
            // step before notifying.
            withContext(Main) { folders.clear(); folders.addAll(found); favAdapter?.notifyDataSetChanged() }
            // Runs back on IO after the switch, reading the freshly filled list.
            if (folders.isNotEmpty()) {
                Log.i(
                    "2dassss--", ": ${folders.size}  "
                )
            }
        } }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses the fragment, not its view, as lifecycle owner, so the observer stays attached
        // across view recreation until the fragment is destroyed.
        mainViewModel.favoritesUpdate.observe(this, FavoritesObserver(this))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_favorite, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recFavor)
            ?: throw NullPointerException(
                "Missing required view with ID: "
                        + view.resources.getResourceName(R.id.recFavor)
            )

        // The layout root must be a FrameLayout, or this cast throws ClassCastException.
        _binding = FavoriteBinding(view as FrameLayout, recyclerView)
        return (binding.root)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
        binding.recyclerView.layoutManager = layoutManager

        // A tapped folder is written to pickedFolder in the activity-scoped view model, where
        // sibling fragments read it.
        favAdapter = FavoriteAdapter(requireActivity(), folders) {
            mainViewModel.pickedFolder.value = it
        }
        binding.recyclerView.adapter = favAdapter
        // Started only after the adapter is set, so the first scan's notify reaches the list.
        checkFiles()
    }
}
