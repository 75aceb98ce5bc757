package com.selriro.st.ktln

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import java.net.MalformedURLException

/** A tap on a catalogue card: the card, its position and its image and author views. */
interface ItemClickListener {
    @Throws(MalformedURLException::class)
    fun onItemClick(view: View?, position: Int, imIcon: ImageView?, tvText: TextView?)
}
