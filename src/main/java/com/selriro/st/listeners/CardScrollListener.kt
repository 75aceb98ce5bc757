package com.selriro.st.listeners

import android.view.ViewTreeObserver
import android.widget.ScrollView

/** Hands the card's scroll changes to the card (its onScrollChanged). */
class CardScrollListener(private val card: ViewTreeObserver.OnScrollChangedListener, scrollView: ScrollView? = null) :
    ViewTreeObserver.OnScrollChangedListener {
    override fun onScrollChanged() {
        card.onScrollChanged()
    }
}
