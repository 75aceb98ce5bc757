/*
 * Shows one thumbnail for each ItemX in a fixed list. Each image loads through the activity's
 * setImage helper on top of a placeholder. Row size comes from the RecyclerView's measured height,
 * and the image inside is a fixed _124sdp square. Tapping the image or the remove icon only writes
 * a log line.
 */
package com.selriro.st.ktln

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.R

class AdapterFav(val context: Activity, val list: List<ItemX>, val onClick: OnClickFile) :
    RecyclerView.Adapter<AdapterFav.ViewHolder>() {

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView33)
        val btRem: ImageView = view.findViewById(R.id.imageView34)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val file = list[position].thumb_normal
        // The placeholder is set first so a recycled row does not keep the previous item's picture
        // while the new one loads.
        holder.imageView.setImageResource(placeHolder(context))
        context.setImage(file, holder.imageView)
        holder.imageView.layoutParams.height =
            context.resources.getDimension(R.dimen._124sdp).toInt()
        holder.imageView.layoutParams.width =
            context.resources.getDimension(R.dimen._124sdp).toInt()

        holder.btRem.setOnClickListener {
            Log.i("holder876", "onClick: ")
        }
        holder.imageView.setOnClickListener {
            Log.i("holder876", "onClick: ")
        }


    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.row_fav, false)
        view.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        // Width is height divided by 1.2, so a 600 px tall list gives rows 500 px wide and 600 px
        // tall. This relies on the parent having been measured already.
        view.layoutParams.width = (parent.measuredHeight / 1.2f).toInt()
        view.layoutParams.height = parent.measuredHeight
        return ViewHolder(view)
    }
}
