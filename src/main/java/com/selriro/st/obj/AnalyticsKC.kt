package com.selriro.st.obj

import android.util.Log

import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.QueryDocumentSnapshot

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
    fun convertFromDocument(dc: DocumentSnapshot): AnalyticsKC {
        TODO()
    }

    /**
     * Only logs a value taken from dc and returns this instance unchanged; no field is filled from
     * dc.
     */
    fun convertFromDocument(dc: QueryDocumentSnapshot): AnalyticsKC {
        Log.i("convertFromDocument", ": "+dc.id)
        return this
    }
}
