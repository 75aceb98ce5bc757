/*
 * Shows saved files in a RecyclerView, looking up each entry's preview image through imageBinInfo
 * and its data file through fileBinInfo, both by the entry's file name. The remove button deletes
 * both files, removes the entry from reloadData and notifies the adapter. Tapping the image passes
 * the data file to onClick. reloadData is the list the caller passed in and is changed in place,
 * so any other holder of that list sees the removals.
 */
package com.selriro.st.ktln

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.R
import java.io.File

public class AdapterFilesBin(
    val activity: Activity,
    val onClick: OnClickFile,
    var reloadData:MutableList<File>,
) : RecyclerView.Adapter<AdapterFilesBin.ViewHolder>() {
    private var list: List<File> = ArrayList()
    override fun getItemCount(): Int {
        // The count comes from reloadData, which the remove handler shrinks in place.
        return reloadData.size
    }

    init {
        Log.i("onBi2cklder", ": ${reloadData.size}")
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val imageView: ImageView = view.findViewById(R.id.imageView58)
        val remFav: ImageView = view.findViewById(R.id.buttonRemFav)

    }
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Clears any image left from a recycled row; if no preview file is found, the row stays
        // blank.
        holder.imageView.setImageResource(0)
        val find=reloadData[position].name

        var file   = imageBinInfo(activity,find)
        Log.i("holder876", "imageFile: ${file?.path}")

        if (file!=null)
            activity.setImage(file,holder.imageView)

            // Both sides get the same dimension, whether or not a preview file was found.
            holder.imageView.layoutParams.height= activity.resources.getDimension(R.dimen._124sdp).toInt()
            holder.imageView.layoutParams.width= activity.resources.getDimension(R.dimen._124sdp).toInt()

        holder.remFav.click{
            // The handler keeps the position from bind time. This check skips stale clicks, such
            // as position 4 after the list has shrunk to 4 entries.
            if (position<reloadData.size)
            fileBinInfo(activity,reloadData[position].name) ?. let {
                file?.delete()
                it.delete()
                reloadData.removeAt(position)
                notifyItemRemoved(position)
                // Rebinds the rows after the removed one, so their click handlers capture their
                // new, lower positions.
                notifyItemRangeChanged(position,reloadData.size)
                Log.i("onBindclicklder", ": ${it.exists()}  ${reloadData.size}")
            }
        }

        holder.imageView.click{

            if (position<reloadData.size)
                fileBinInfo(activity,reloadData[position].name) ?. let {
                    onClick.click(it)
                }
        }

    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = parent.inflate(R.layout.row_saved, false)
        view.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        return ViewHolder(view)
    }
}
