package com.selriro.st.cache

import android.content.Context
import com.selriro.st.ktln.fetchBytes

/** Fetches images for the card (the thumbnail cached next to a downloaded face). */
object ImageCache {
    /** Nothing to set up: the bytes are fetched with OkHttp. */
    fun initialize(ctx: Context) {
    }

    fun loadBytes(url: String): ByteArray? = fetchBytes(url)
}
