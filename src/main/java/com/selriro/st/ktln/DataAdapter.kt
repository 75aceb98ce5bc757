/*
 * Binds the view model's item list to cards in a RecyclerView. Each card loads its thumbnail with
 * Glide and crops it to a circle when the model's face body type is marked round. It also shows
 * favourite, download and view counts through smartNumber, the author, and a badge for verified
 * items. Tapping the card passes the position and the image and author views to the listener, and
 * tapping the badge opens DonateDialog. column chooses between two row layouts.
 */
package com.selriro.st.ktln

import android.app.Activity
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selriro.st.amodel.MainViewModel
import com.selriro.st.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.card.MaterialCardView
import java.net.MalformedURLException

class DataAdapter(
    val activity: Activity,
    val listener: ItemClickListener?,
    val column: Int,
    val model: MainViewModel? = null
) : RecyclerView.Adapter<DataAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        // The model and its items must be set before the list is shown; a null model or null items
        // throws here.
        return model?.items!!.size
    }

    override fun getItemId(position: Int): Long {
        return super.getItemId(position)
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageView2)
        val imDon: ImageView = view.findViewById(R.id.imageButton)
        val favor_tv = view.findViewById<TextView>(R.id.textView15)
        val downloder_tv = view.findViewById<TextView>(R.id.textView12)
        val viewed_tv = view.findViewById<TextView>(R.id.textView14)
        val autors_tv = view.findViewById<TextView>(R.id.textView2)
        val card = view.findViewById<MaterialCardView>(R.id.materialCardView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val item = model?.items?.get(position)
        // A null or false round flag gives the plain load; only true adds circleCrop.
        if (model?.face?.value?.bodytype?.isround==null) {
            Glide.with(activity).load(item?.thumbNormal).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView)
        } else if (model.face.value?.bodytype?.isround!!)
            Glide.with(activity).load(item?.thumbNormal).diskCacheStrategy(DiskCacheStrategy.ALL).circleCrop()
                .into(holder.imageView)
        else
            Glide.with(activity).load(item?.thumbNormal).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.imageView)
        // Hidden first because a recycled holder may still show the badge from an earlier row;
        // only verified equal to "1" shows it.
        holder.imDon.visibility = View.INVISIBLE
        if (item?.verified == "1") holder.imDon.visibility = View.VISIBLE

        // A null count leaves the text null; otherwise the value is converted to Int and formatted
        // by smartNumber.
        holder.favor_tv.text=item?.favourites?.let { smartNumber(it.toInt()) }
        holder.downloder_tv.text=item?.downloads?.let { smartNumber(it.toInt()) }
        holder.viewed_tv.text=item?.views?.let { smartNumber(it.toInt()) }

        holder.autors_tv.text=item?.author
        holder.card.click {
            Log.i("onBindVisder", ": ")
// Only MalformedURLException from the listener is caught here. The position passed on is the one
// captured at bind time.
try {
    listener?.onItemClick(it, position, holder.imageView, holder.autors_tv)
}catch (e:MalformedURLException){e.printStackTrace()}

            Log.i("holder876", "onClick: ")
        }
        holder.imDon.click {
          DonateDialog(activity).show()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // A column of 0 selects the normal row layout, and any other value selects the alternate
        // one.
        val view = parent.inflate(
            if (column == 0) R.layout.row_watch_normal else R.layout.row_watch_m, false
        )
        view.layoutParams = RecyclerView.LayoutParams(
            RecyclerView.LayoutParams.MATCH_PARENT,
            RecyclerView.LayoutParams.WRAP_CONTENT
        )
        return ViewHolder(view)
    }

}
