package com.selriro.st.obj

import android.util.Log

import d.g.d.s.h
import d.g.d.s.k

/**
 * Fields stay null until set by the constructor below or by callers.
 */
class AnalyticsKC {
    var id: Long? = null
    var title: String? = null
    var page: ByteArray? = null
    var dtime: Long? = null

    constructor()
    /**
     * Leaves id null; only title is required.
     */
    constructor(title: String, page: ByteArray?, dtime: Long?) {
        this.title = title
        this.page = page
        this.dtime = dtime
    }
    fun convertFromDocument(dc: h): AnalyticsKC {
        TODO()
    }

    /**
     * Only logs a value taken from dc and returns this instance unchanged; no field is filled from
     * dc.
     */
    fun convertFromDocument(dc: k): AnalyticsKC {
        Log.i("convertFromDocument", ": "+dc.b.b.g())
        return this
    }
}
