/*
 * Lists face files, one row per file, and lets a tap make that file the view model's selection.
 * Each bind labels the row with the file's parent folder name and loads a thumbnail only when
 * imageBinInfo returns one. The row whose file equals dataState's value is highlighted.
 */
package com.selriro.st.ktln_frag

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.R
import com.selriro.st.amodel.FacesViewModel
import com.selriro.st.ktln.click
import com.selriro.st.ktln.imageBinInfo
import com.selriro.st.ktln.inflate
import com.selriro.st.ktln.setImage
import java.io.File

/** The faces of the companion folder, a row each (thumbnail and folder name); a tap chooses the face. */
class FacesAdapter(val activity: Activity, val files: Array<File>, val viewModel: FacesViewModel) :
    RecyclerView.Adapter<FacesAdapter.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.imageFace)
        val name: TextView = view.findViewById(R.id.textFace)
    }

    override fun getItemCount(): Int = files.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(parent.inflate(R.layout.row_face, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val file = files[position]
        holder.name.text = file.parentFile?.name
        activity.imageBinInfo(file.name)?.let { activity.setImage(it, holder.image) }
        // Matching uses File equality, which compares paths, so a different File object for the
        // same path still highlights.
        holder.itemView.isSelected = viewModel.dataState.value == file
        holder.itemView.click {
            viewModel.select(file)
            // Every row is redrawn because the previously selected row's position isn't kept, and
            // its highlight must clear.
            notifyDataSetChanged()
        }
    }
}
