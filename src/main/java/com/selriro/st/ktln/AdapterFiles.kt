/*
 * Lists the files returned by the activity's listFiles helper and shows a preview image taken from
 * inside each archive. wfzInfo looks for sample-face.png, then preview.png, in a per-file cache
 * folder, and extracts the entry with zip4j when it is not there yet. The remove icon deletes the
 * file, reloads the list and redraws everything. Tapping the image passes the File to onClick.
 */
package com.selriro.st.ktln

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.R
import net.lingala.zip4j.ZipFile
import java.io.File

class AdapterFiles(val context: Activity, val onClick: OnClickFile) :
    RecyclerView.Adapter<AdapterFiles.ViewHolder>() {
    /**
     * The list is replaced wholesale after each delete so that positions match what is on disk
     * again.
     */
    private var list: Array<File>? = context.listFiles()

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView33)
        val btRem: ImageView = view.findViewById(R.id.imageView34)
        val placeImg: ImageView = view.findViewById(R.id.imageVPlaceHolderRow)
    }

    override fun getItemCount(): Int {
        return list!!.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The image is cleared first so a recycled row does not keep the previous file's preview.
        // The placeholder stays on top until a preview file is known to exist.
        holder.imageView.setImageResource(0)

        holder.placeImg.setImageResource(placeHolder(context))
        val file = list?.get(position)?.let { wfzInfo(it) }
        if (file != null) {
            if (file.exists()) {
                holder.placeImg.setImageResource(0)
            }
        }
        if (file != null) {
            context.setImage(file, holder.imageView)

        }
        holder.imageView.layoutParams.height =
            context.resources.getDimension(R.dimen._124sdp).toInt()
        holder.imageView.layoutParams.width =
            context.resources.getDimension(R.dimen._124sdp).toInt()

        holder.btRem.setOnClickListener {

            Log.i("holder876", "btRem: ")

            // The position was captured when the row was bound, so it is checked against the
            // current list size. For example, after a delete shrinks a 3-item list to 2, a stale
            // tap at position 2 is ignored.
            if (position < (list?.size ?: 0)) {
                File(context.cacheDir, list?.get(position)?.let { pathSaveFile(context, it) })
                list?.get(position)?.delete()
                list = context.listFiles()
                // A full refresh is needed because every later item shifts down by one, which
                // leaves their captured positions out of date.
                notifyDataSetChanged()
            }

        }
        holder.imageView.setOnClickListener {
            if (position < (list?.size ?: 0)) {
                list?.get(position)?.let { it1 -> onClick.click(it1) }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.row_fav, false)
        view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        view.layoutParams.width = (parent.measuredHeight / 1.2f).toInt()
        view.layoutParams.height = parent.measuredHeight
        return ViewHolder(view)
    }

    // Returns a cached preview image for the watch face archive, extracting it if needed
    private fun wfzInfo(file: File): File? {

        try {

            // This is the cache subfolder for the archive, under which both preview names are
            // looked up and extracted in cacheDir.
            val path = pathSaveFile(context, file)

            val imageFile = File(context.cacheDir, "$path/sample-face.png")


            if (imageFile.exists()) {
                return imageFile

            }

            // Each step reopens the archive. A missing entry gives a null header, while an
            // unreadable archive throws and the catch returns null.
            val sampleHeader = ZipFile(file.path).getFileHeader("sample-face.png")
            Log.i("sampleHeader", "sampleHeader: $sampleHeader")
            if (sampleHeader != null) {
                ZipFile(file.path).extractFile("sample-face.png", File(context.cacheDir, path).path)
                return File(context.cacheDir, "${device(context)}/${file.name.replace(".wfz","")}/sample-face.png")
            }

            val previewHeader = ZipFile(file.path).getFileHeader("preview.png")
            val imageFile2 = File(context.cacheDir, "$path/preview.png")

            if (imageFile2.exists()){
                return imageFile2
            }

            if (previewHeader != null) {
                ZipFile(file.path).extractFile("preview.png", File(context.cacheDir, path).path)
                return File(context.cacheDir, "$path/preview.png")
            }

        } catch (ex: Exception) {
            return null
        }

        return null

    }
}
