/*
 * An adapter that shows face files as rows with the parent folder's name and a thumbnail, copying
 * its starting list into the view model's listReplaceWF. Each row's remove button reports the
 * row's position to a ReplaceCallback. AddWFCallback forwards that position to a flow, while
 * AddWF2Callback removes the entry from listReplaceWF, saves the list and reloads. AddWF2Observer
 * writes downloaded face bytes on the IO dispatcher, then reloads the list on Main. clearDirImgWf
 * deletes everything inside the image folder.
 */
package com.selriro.st.afrag

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.R
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.amodel.SecondaryViewModel
import com.selriro.st.ktln.click
import com.selriro.st.ktln.imageBinInfo
import com.selriro.st.ktln.inflate
import com.selriro.st.ktln.setImage
import com.selriro.st.ktln.writeNameReplaceList
import com.selriro.st.obj.files.NameFileExt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

/** What a row's remove button asks for. */
interface ReplaceCallback {
    fun remove(position: Int)
}

/** The faces added to the companion folder (thumbnail, name, remove); it keeps them as the view model's listReplaceWF. */
class ReplaceListAdapter(val activity: Activity, list: Array<File>, val callback: ReplaceCallback, viewModel: MainViewModel) :
    RecyclerView.Adapter<ReplaceListAdapter.ViewHolder>() {
    /**
     * The adapter keeps its own list copy, separate from the view model's list.
     */
    private var data: List<File> = list.toList()

    init {
        // Each new adapter replaces the view model's list, so it always starts equal to the array
        // given here.
        viewModel.listReplaceWF.clear()
        viewModel.listReplaceWF.addAll(data)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imageFace)
        val name: TextView = view.findViewById(R.id.textFace)
        val remove: View = view.findViewById(R.id.buttonRemFav)
    }

    /**
     * Only the adapter's copy changes here; listReplaceWF is not updated.
     */
    fun updateData(list: List<File>) {
        // Posting to the UI thread lets background callers swap the data, and notify happens
        // together with the swap.
        activity.runOnUiThread {
            data = list.toList()
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.row_face, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row shows the containing folder's name, not the file's name.
        holder.name.text = data[position].parentFile?.name
        // When imageBinInfo gives null, the ImageView is left as it was.
        activity.imageBinInfo(data[position].name)?.let { activity.setImage(it, holder.image) }
        holder.remove.visibility = View.VISIBLE
        // The position is read at click time, so it stays right after rows above have moved;
        // during a removal animation it can be -1.
        holder.remove.click { callback.remove(holder.bindingAdapterPosition) }
    }
}

/** AddWFFragment hands a removal to its removeRow collector. */
class AddWFCallback(private val fragment: AddWFFragment) : ReplaceCallback {
    override fun remove(position: Int) {
        // tryEmit neither suspends nor blocks, and its false result, when the position could not
        // be taken, is not checked.
        fragment.wfViewModel.removeRow.tryEmit(position)
    }
}

/** AddWFFragment2 removes the face from the folder and lists it again. */
class AddWF2Callback(private val fragment: AddWFFragment2) : ReplaceCallback {
    override fun remove(position: Int) {
        val list = fragment.wfViewModel.listReplaceWF
        // A stale position such as -1, or 5 in a 3-item list, is dropped here.
        if (position !in list.indices) return
        // The entry is removed from the view model's list first, then the shortened list is saved,
        // then the adapter is rebuilt from it.
        list.removeAt(position)
        fragment.requireContext().writeNameReplaceList(list)
        fragment.loadAdapter()
    }
}

/** wfData: the downloaded face and its thumbnail are written into the screen's folder (its currentFile), then listed. */
class AddWF2Observer(private val fragment: Fragment, private val file: () -> NameFileExt?, private val list: () -> Unit) : Observer<Pair<ByteArray, ByteArray>?> {
    /**
     * The lambdas read currentFile when data arrives rather than at construction, and they reload
     * through the fragment's loadAdapter.
     */
    constructor(fragment: AddWFFragment2) : this(fragment, { fragment.currentFile }, fragment::loadAdapter)

    override fun onChanged(value: Pair<ByteArray, ByteArray>?) {
        // A null value writes nothing.
        val data = value ?: return
        // Both files are written off the main thread, and only the list refresh returns to Main.
        fragment.lifecycleScope.launch(Dispatchers.IO) {
            fragment.writeFiles(file(), data.first, data.second)
            withContext(Dispatchers.Main) { list() }
        }
    }
}

/** Empties Mi Band 6's face image folder. */
fun clearDirImgWf(viewModel: SecondaryViewModel) {
    // The folder itself is kept, and a null folder or an unreadable listing deletes nothing.
    viewModel.imageFolder.value?.listFiles()?.forEach { it.deleteRecursively() }
}
