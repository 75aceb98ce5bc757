/*
 * Supplies Moxy with BinBandFragment's presenter field, so the library can create a MainPresenter
 * and assign it to the fragment's mainPresenter property when the fragment is bound.
 */
package com.selriro.st.mod_band

import com.selriro.st.ktln_frag.presenterField
import com.selriro.st.presenter.MainPresenter
import moxy.PresenterBinder
import moxy.presenter.PresenterField

/** What Moxy's processor writes for BinBandFragment's @InjectPresenter field. */
class `BinBandFragment$$PresentersBinder` : PresenterBinder<BinBandFragment>() {
    override fun getPresenterFields(): MutableList<PresenterField<in BinBandFragment>> =
        mutableListOf(presenterField("mainPresenter", ::MainPresenter) { f: BinBandFragment, p -> f.mainPresenter = p })
}
